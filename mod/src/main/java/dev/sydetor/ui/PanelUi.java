/*
 * Draw-and-hit helper of the screens in this package: text rows and bracketed buttons are drawn at
 * fixed positions and each clickable area is kept, so a click is matched against the last layout.
 * A layout pass with a null GuiGraphics rebuilds the areas without drawing.
 */
package dev.sydetor.ui;

import java.util.ArrayList;
import java.util.List;

import java.util.Locale;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

final class PanelUi {
    private record Hit(int x, int y, int w, Runnable action) {}
    private final List<Hit> hits = new ArrayList<>();
    private GuiGraphics g;
    private Font font;

    void begin(GuiGraphics graphics, Font font) { g = graphics; this.font = font; hits.clear(); }

    int width(String s) { return font == null ? s.length() * 6 : font.width(s); }

    void fill(int x1, int y1, int x2, int y2, int color) { if (g != null) g.fill(x1, y1, x2, y2, color); }

    /** Draws text (opaque colour) and returns the x after it. */
    int text(int x, int y, String s, int color) {
        if (g != null) g.drawString(font, s, x, y, 0xFF000000 | color);
        return x + width(s) + 4;
    }

    /** Clickable text; action may be null for plain text. */
    int area(int x, int y, String s, int color, Runnable action) {
        if (action != null) hits.add(new Hit(x, y, width(s), action));
        return text(x, y, s, color);
    }

    int button(int x, int y, String label, Runnable action) { return area(x, y, "[" + label + "]", 0xFFD44A, action); }

    /** Runs the action under (x, y); false when nothing was hit. */
    boolean click(double x, double y) {
        var hit = hits.stream().filter(h -> x >= h.x && x < h.x + h.w && y >= h.y - 1 && y < h.y + 10).findFirst();
        hit.ifPresent(h -> h.action.run());
        return hit.isPresent();
    }

    static String money(Number n) {
        if (n == null) return "?";
        double v = n.doubleValue();
        return v >= 1e6 ? String.format(Locale.ROOT, "%.1fM", v / 1e6)
                : v >= 1e4 ? String.format(Locale.ROOT, "%.1fk", v / 1e3) : Long.toString(Math.round(v));
    }
}
