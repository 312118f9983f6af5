/*
 * The function board (key R): category tabs and the selected category's actions, or the open
 * submenu's. Click an entry or press its number; Left/Right switch category, Backspace leaves a
 * submenu, Escape or another press of the board key closes it (the press that opened the board,
 * still held, does not). A TOGGLE runs and the board stays, SCREEN and INPUT open their screen, a
 * COMMAND sends and closes the board. onClose runs whenever the board goes away.
 */
package dev.sydetor.ui;

import dev.sydetor.board.BoardAction;
import dev.sydetor.board.FunctionBoard;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.input.KeyEvent;

import org.lwjgl.glfw.GLFW;

public final class FunctionBoardScreen extends TextScreen {
    private record Menu(String label, List<BoardAction> actions) {}

    private final FunctionBoard board;
    private final KeyMapping wheel;
    private final BooleanSupplier keyDown;
    private final Runnable closed;
    private final Deque<Menu> submenus = new ArrayDeque<>();
    private int category;
    private boolean heldSinceOpen;
    private String status;

    public FunctionBoardScreen(FunctionBoard board, KeyMapping wheel, BooleanSupplier keyDown, Runnable onClose) {
        super("Function Board", null);
        this.board = board; this.wheel = wheel; this.keyDown = keyDown; this.closed = onClose;
    }

    @Override protected void init() { heldSinceOpen = keyDown.getAsBoolean(); }

    @Override public void tick() { if (heldSinceOpen && !keyDown.getAsBoolean()) heldSinceOpen = false; }

    private List<BoardAction> actions() {
        if (!submenus.isEmpty()) return submenus.peek().actions();
        return board.categories().isEmpty() ? List.of() : board.categories().get(category).actions();
    }

    @Override void draw(PanelUi ui) {
        var categories = board.categories();
        ui.text(8, 6, "Function Board" + (submenus.isEmpty() ? "" : " \u203a " + submenus.peek().label()), MixelTheme.CYAN);
        int x = 8;
        for (int i = 0; i < categories.size(); i++) {
            var c = categories.get(i);
            int index = i;
            x = ui.area(x, 20, "[" + c.icon() + " " + c.label() + "]", i == category ? c.colour() : 0x888888, () -> select(index));
        }
        var actions = actions();
        if (actions.isEmpty()) ui.text(8, 36, "Nothing here", 0xAAAAAA);
        int y = 36;
        for (int i = 0; i < actions.size(); i++) {
            var action = actions.get(i);
            ui.area(8, y, (i + 1) + "  " + action.icon() + " " + action.label() + (action.type() == BoardAction.Type.SUBMENU ? " \u203a" : ""),
                    0xFFFFFF, () -> run(action));
            y += 12;
        }
        if (!submenus.isEmpty()) ui.button(8, y + 2, "< Back", submenus::pop);
        if (status != null) ui.text(8, height - 30, status, MixelTheme.GREEN);
        ui.text(8, height - 16, "1-9 choose \u00b7 \u2190/\u2192 category \u00b7 Backspace back \u00b7 Esc close", 0xAAAAAA);
    }

    private void select(int index) { category = index; submenus.clear(); status = null; }

    private void run(BoardAction action) {
        status = null;
        if (action.type() == BoardAction.Type.SUBMENU) { submenus.push(new Menu(action.label(), action.children().get())); return; }
        action.action().run();
        if (action.type() == BoardAction.Type.TOGGLE) status = action.label() + " \u2713";
        if (action.type() == BoardAction.Type.COMMAND && minecraft.gui.screen() == this) onClose();
    }

    @Override public boolean keyPressed(KeyEvent e) {
        int key = e.key();
        if (wheel.matches(e)) { if (!heldSinceOpen) onClose(); return true; }
        var actions = actions();
        if (key >= GLFW.GLFW_KEY_1 && key <= GLFW.GLFW_KEY_9) {
            if (key - GLFW.GLFW_KEY_1 < actions.size()) run(actions.get(key - GLFW.GLFW_KEY_1));
            return true;
        }
        int size = board.categories().size();
        if (size > 0 && key == GLFW.GLFW_KEY_RIGHT) { select((category + 1) % size); return true; }
        if (size > 0 && key == GLFW.GLFW_KEY_LEFT) { select((category + size - 1) % size); return true; }
        if (key == GLFW.GLFW_KEY_BACKSPACE) { if (!submenus.isEmpty()) submenus.pop(); return true; }
        return super.keyPressed(e);
    }

    @Override public boolean keyReleased(KeyEvent e) {
        if (wheel.matches(e)) heldSinceOpen = false;
        return false;
    }

    @Override public void removed() { closed.run(); }
}
