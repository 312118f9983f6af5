/* Stand-in for Minecraft's Font: every character is 6 pixels wide. */
package net.minecraft.client.gui;

public class Font {
    public int width(String text) { return text == null ? 0 : text.length() * 6; }
}
