/*
 * Base of this package's screens: render and click share one layout method (draw) over PanelUi,
 * the wheel scrolls, and an optional text field (input, null when none) takes typed characters.
 * Closing returns to the parent screen.
 */
package dev.sydetor.ui;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

abstract class TextScreen extends Screen {
    final PanelUi ui = new PanelUi();
    final Screen parent;
    int scroll;
    String input;

    TextScreen(String title, Screen parent) { super(Component.literal(title)); this.parent = parent; }

    abstract void draw(PanelUi ui);

    /** Enter in the text field. */
    void enter() {}

    /** First visible index of size rows when rows fit; clamps scroll. */
    int first(int size, int rows) { return scroll = Math.clamp(scroll, 0, Math.max(0, size - rows)); }

    @Override public void render(GuiGraphics g, int mouseX, int mouseY, float delta) { ui.begin(g, font); draw(ui); }

    @Override public boolean mouseClicked(MouseButtonEvent e, boolean doubleClick) {
        ui.begin(null, font); draw(ui);
        return ui.click(e.x(), e.y());
    }

    @Override public boolean mouseScrolled(double x, double y, double horizontal, double vertical) {
        scroll = Math.max(0, scroll - (int) Math.signum(vertical));
        return true;
    }

    @Override public boolean keyPressed(KeyEvent e) {
        if (input != null && e.key() == GLFW.GLFW_KEY_BACKSPACE) {
            if (!input.isEmpty()) input = input.substring(0, input.length() - 1);
            return true;
        }
        if (input != null && e.key() == GLFW.GLFW_KEY_ENTER) { enter(); return true; }
        return super.keyPressed(e);
    }

    @Override public boolean charTyped(CharacterEvent e) {
        if (input == null) return false;
        input += e.codepointAsString();
        return true;
    }

    @Override public void onClose() { minecraft.gui.setScreen(parent); }
}
