/* Stand-in for Minecraft's GuiGraphics: draws nothing and records every string drawn, in order. */
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;

public class GuiGraphics {
    /** Stand-in only: the drawn text. */
    public final List<String> strings = new ArrayList<>();

    public void drawString(Font font, String text, int x, int y, int color) { strings.add(text); }
    public void drawString(Font font, String text, int x, int y, int color, boolean shadow) { strings.add(text); }
    public void drawString(Font font, Component text, int x, int y, int color) { strings.add(text.getString()); }
    public void drawString(Font font, Component text, int x, int y, int color, boolean shadow) { strings.add(text.getString()); }
    public void fill(int x1, int y1, int x2, int y2, int color) {}
}
