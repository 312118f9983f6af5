/*
 * One entry of the function board: a leaf runs its action (the type says how the board treats it),
 * a submenu builds its child entries each time it is opened, so lists such as favourites are fresh.
 */
package dev.sydetor.board;

import java.util.List;
import java.util.function.Supplier;

public record BoardAction(String id, String label, String icon, Type type, Runnable action,
                          Supplier<List<BoardAction>> children) {
    /** TOGGLE keeps the board open, SCREEN and INPUT open a screen, COMMAND sends and closes. */
    public enum Type { TOGGLE, SCREEN, COMMAND, INPUT, SUBMENU }

    public static BoardAction leaf(String id, String label, String icon, Type type, Runnable action) {
        return new BoardAction(id, label, icon, type, action, null);
    }

    public static BoardAction submenu(String id, String label, String icon, Supplier<List<BoardAction>> children) {
        return new BoardAction(id, label, icon, Type.SUBMENU, null, children);
    }
}
