/*
 * Places the HUD elements: click an element to pick it up, click where it should go (or move it
 * with the arrow keys, Shift for 10); every move is saved to hud.json. The board-commands button
 * leads on to the function board's command setup.
 */
package dev.sydetor.hud;

import dev.sydetor.board.FunctionBoardConfig;
import dev.sydetor.persistence.JsonStorage;
import dev.sydetor.ui.BoardCommandsScreen;
import dev.sydetor.ui.MixelTheme;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

public final class HudEditorScreen extends Screen {
    private static final String BOARD_BUTTON = "[Board-Befehle]";
    private final HudManager hud;
    private final Screen parent;
    private final FunctionBoardConfig board;
    private final JsonStorage storage;
    private HudManager.Element selected;

    public HudEditorScreen(HudManager hud, Screen parent, FunctionBoardConfig board, JsonStorage storage) {
        super(Component.literal("HUD-Editor"));
        this.hud = hud; this.parent = parent; this.board = board; this.storage = storage;
    }

    private String box(HudManager.Element element) { return "[" + element.label + "]"; }

    private boolean inside(HudManager.Element element, double x, double y) {
        return x >= element.x && x < element.x + font.width(box(element)) && y >= element.y - 1 && y < element.y + 10;
    }

    @Override public void render(GuiGraphics g, int mouseX, int mouseY, float delta) {
        g.drawString(font, selected == null ? "HUD-Editor · Element anklicken" : "HUD-Editor · Ziel anklicken für " + selected.label,
                8, 6, 0xFF000000 | MixelTheme.CYAN);
        for (var element : hud.elements()) {
            g.fill(element.x - 1, element.y - 1, element.x + font.width(box(element)) + 1, element.y + 9, 0x66000000);
            g.drawString(font, box(element), element.x, element.y, element == selected ? 0xFF000000 | MixelTheme.GOLD : 0xFFFFFFFF);
        }
        g.drawString(font, BOARD_BUTTON, 8, height - 16, 0xFF000000 | MixelTheme.GOLD);
    }

    @Override public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        double x = event.x(), y = event.y();
        if (y >= height - 17 && y < height - 6 && x >= 8 && x < 8 + font.width(BOARD_BUTTON)) {
            minecraft.gui.setScreen(new BoardCommandsScreen(this, board, storage));
            return true;
        }
        if (selected != null) { hud.move(selected, (int) x, (int) y); hud.save(); selected = null; return true; }
        selected = hud.elements().stream().filter(e -> inside(e, x, y)).findFirst().orElse(null);
        return selected != null;
    }

    @Override public boolean keyPressed(KeyEvent event) {
        if (selected != null) {
            int step = (event.modifiers() & GLFW.GLFW_MOD_SHIFT) != 0 ? 10 : 1;
            int dx = switch (event.key()) { case GLFW.GLFW_KEY_LEFT -> -step; case GLFW.GLFW_KEY_RIGHT -> step; default -> 0; };
            int dy = switch (event.key()) { case GLFW.GLFW_KEY_UP -> -step; case GLFW.GLFW_KEY_DOWN -> step; default -> 0; };
            if (dx != 0 || dy != 0) { hud.move(selected, selected.x + dx, selected.y + dy); hud.save(); return true; }
        }
        return super.keyPressed(event);
    }

    @Override public void onClose() { minecraft.gui.setScreen(parent); }
}
