/*
 * The function board: category tabs and the actions of the selected one (or of the open submenu).
 * Click an entry or press its number; Left/Right switch category, Backspace leaves a submenu; Escape
 * or a new press of the board key closes (not the still-held press that opened it). TOGGLE keeps the
 * board open, COMMAND closes it. onClose runs whenever the board goes away.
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
    private final FunctionBoard board;
    private final KeyMapping wheel;
    private final BooleanSupplier keyDown;
    private final Runnable closed;
    /**
     * submenus and entries are paired stacks: run pushes onto both, Backspace polls both and
     * select clears both, so their heads always belong together.
     */
    private final Deque<BoardAction> submenus = new ArrayDeque<>();
    private final Deque<List<BoardAction>> entries = new ArrayDeque<>();
    private int category;
    /**
     * True while the key press that opened the board is still down; a wheel-key press is ignored
     * until keyReleased clears it, so the opening press cannot close the board.
     */
    private boolean held;
    private String status;

    public FunctionBoardScreen(FunctionBoard board, KeyMapping wheel, BooleanSupplier keyDown, Runnable onClose) {
        super("Function Board", null);
        this.board = board; this.wheel = wheel; this.keyDown = keyDown; this.closed = onClose;
    }

    /**
     * Samples the key state as the screen initialises, which decides whether the first wheel-key
     * press counts.
     */
    @Override protected void init() { held = keyDown.getAsBoolean(); }

    private List<BoardAction> actions() {
        // An open submenu's children win over the category; with no categories the list is empty.
        return !entries.isEmpty() ? entries.peek() : board.categories().isEmpty() ? List.of() : board.categories().get(category).actions();
    }

    @Override void draw(PanelUi ui) {
        ui.text(8, 6, "Function Board" + (submenus.isEmpty() ? "" : " \u203a " + submenus.peek().label()), MixelTheme.CYAN);
        var categories = board.categories();
        for (int i = 0, x = 8; i < categories.size(); i++) {
            var c = categories.get(i);
            int index = i;
            // ui.area returns the x after each tab, so tabs line up left to right; only the
            // selected tab uses its own colour, the rest are grey.
            x = ui.area(x, 20, "[" + c.icon() + " " + c.label() + "]", i == category ? c.colour() : 0x888888, () -> select(index));
        }
        var actions = actions();
        for (int i = 0; i < actions.size(); i++) {
            var a = actions.get(i);
            // The shown number is i + 1 to match keys 1 to 9; entries past the ninth can only be
            // clicked.
            ui.area(8, 36 + 12 * i, (i + 1) + "  " + a.icon() + " " + a.label() + (a.children() != null ? " \u203a" : ""), 0xFFFFFF, () -> run(a));
        }
        if (status != null) ui.text(8, height - 30, status, MixelTheme.GREEN);
        ui.text(8, height - 16, "1-9 \u00b7 \u2190/\u2192 \u00b7 Backspace \u00b7 Esc", 0xAAAAAA);
    }

    private void select(int index) { category = index; submenus.clear(); entries.clear(); status = null; }

    private void run(BoardAction a) {
        status = null;
        // children() is asked once on entry and the resulting list is kept on the stack until the
        // submenu is left.
        if (a.children() != null) { submenus.push(a); entries.push(a.children().get()); return; }
        a.action().run();
        if (a.type() == BoardAction.Type.TOGGLE) status = a.label() + " \u2713";
        // The screen check keeps the board from closing over a screen the action itself opened,
        // since onClose would replace that screen with the null parent.
        if (a.type() == BoardAction.Type.COMMAND && minecraft.gui.screen() == this) onClose();
    }

    @Override public boolean keyPressed(KeyEvent e) {
        int key = e.key(), size = board.categories().size();
        // The wheel key is consumed either way, so the still-held opening press does nothing.
        if (wheel.matches(e)) { if (!held) onClose(); }
        else if (key >= GLFW.GLFW_KEY_1 && key <= GLFW.GLFW_KEY_9) { if (key - GLFW.GLFW_KEY_1 < actions().size()) run(actions().get(key - GLFW.GLFW_KEY_1)); }
        else if (size > 0 && (key == GLFW.GLFW_KEY_RIGHT || key == GLFW.GLFW_KEY_LEFT)) select((category + (key == GLFW.GLFW_KEY_RIGHT ? 1 : size - 1)) % size);
        else if (key == GLFW.GLFW_KEY_BACKSPACE) { submenus.poll(); entries.poll(); }
        else return super.keyPressed(e);
        return true;
    }

    /**
     * Returns false so the release is not reported as handled.
     */
    @Override public boolean keyReleased(KeyEvent e) { if (wheel.matches(e)) held = false; return false; }

    /**
     * removed runs whenever this screen is replaced or closed, so the callback fires on every way
     * out.
     */
    @Override public void removed() { closed.run(); }
}
