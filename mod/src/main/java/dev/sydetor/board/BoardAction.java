/* One function board entry: a leaf runs its action; a submenu builds its entries each time it opens. */
package dev.sydetor.board;

import java.util.List;
import java.util.function.Supplier;

public record BoardAction(String id, String label, String icon, Type type, Runnable action, Supplier<List<BoardAction>> children) {
    public enum Type { TOGGLE, SCREEN, COMMAND, INPUT, SUBMENU }

    public static BoardAction leaf(String id, String label, String icon, Type type, Runnable action) {
        return new BoardAction(id, label, icon, type, action, null);
    }

    public static BoardAction submenu(String id, String label, String icon, Supplier<List<BoardAction>> children) {
        return new BoardAction(id, label, icon, Type.SUBMENU, null, children);
    }
}
