/* Stand-in for Minecraft's text Style (colour, bold, underline, click action). */
package net.minecraft.network.chat;

public record Style(Integer color, Boolean bold, Boolean underlined, ClickEvent clickEvent) {
    public static final Style EMPTY = new Style(null, null, null, null);
    public Style withColor(int rgb) { return new Style(rgb, bold, underlined, clickEvent); }
    public Style withBold(Boolean value) { return new Style(color, value, underlined, clickEvent); }
    public Style withUnderlined(Boolean value) { return new Style(color, bold, value, clickEvent); }
    public Style withClickEvent(ClickEvent event) { return new Style(color, bold, underlined, event); }
    public ClickEvent getClickEvent() { return clickEvent; }
}
