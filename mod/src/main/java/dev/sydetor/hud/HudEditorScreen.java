/* Places the HUD elements: click one, then click where it goes; each move is saved. Also leads to the board commands. */
package dev.sydetor.hud;

import dev.sydetor.board.FunctionBoardConfig;
import dev.sydetor.persistence.JsonStorage;
import dev.sydetor.ui.BoardCommandsScreen;
import dev.sydetor.ui.MixelTheme;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * The selected field drives two clicks: the first click picks an element, the second places it.
 */
public final class HudEditorScreen extends Screen {
    private static final String BOARD = "[Board-Befehle]";
    private final HudManager hud;
    private final Screen parent;
    private final FunctionBoardConfig board;
    private final JsonStorage storage;
    /**
     * Null while waiting for the first click.
     */
    private HudManager.Element selected;

    public HudEditorScreen(HudManager hud, Screen parent, FunctionBoardConfig board, JsonStorage storage) {
        super(Component.literal("HUD-Editor"));
        this.hud = hud; this.parent = parent; this.board = board; this.storage = storage;
    }

    /**
     * The box covers the text width and a row from one pixel above the top to nine below. A label
     * drawn at y 40 takes clicks from y 39 up to 49.
     */
    private static boolean hit(double x, double y, int left, int top, int w) { return x >= left && x < left + w && y >= top - 1 && y < top + 10; }

    @Override public void render(GuiGraphics g, int mouseX, int mouseY, float delta) {
        // ORing with 0xFF000000 sets the alpha byte to opaque.
        g.drawString(font, selected == null ? "HUD-Editor · Element anklicken" : "Ziel anklicken für " + selected.label, 8, 6, 0xFF000000 | MixelTheme.CYAN);
        for (var e : hud.elements())
            g.drawString(font, "[" + e.label + "]", e.x, e.y, e == selected ? 0xFF000000 | MixelTheme.GOLD : 0xFFFFFFFF);
        g.drawString(font, BOARD, 8, height - 16, 0xFF000000 | MixelTheme.GOLD);
    }

    @Override public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        double x = event.x(), y = event.y();
        // The board link is tested first, so it wins even while an element is selected. The
        // selection stays, and the board screen gets this screen as its parent.
        if (hit(x, y, 8, height - 16, font.width(BOARD))) minecraft.gui.setScreen(new BoardCommandsScreen(this, board, storage));
        else if (selected != null) { hud.move(selected, (int) x, (int) y); hud.save(); selected = null; }
        else selected = hud.elements().stream().filter(e -> hit(x, y, e.x, e.y, font.width("[" + e.label + "]"))).findFirst().orElse(null);
        // Every click is consumed, so it never reaches other handlers.
        return true;
    }

    /**
     * Returns to the screen that opened the editor.
     */
    @Override public void onClose() { minecraft.gui.setScreen(parent); }
}
