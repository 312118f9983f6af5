/* Stand-in for Minecraft's text Style (colour, bold, underline, click action); it is never italic or struck through. */
package net.minecraft.network.chat;

public record Style(Integer color, Boolean bold, Boolean underlined, ClickEvent clickEvent) {
    public static final Style EMPTY = new Style(null, null, null, null);
    public Style withColor(int rgb) { return new Style(rgb, bold, underlined, clickEvent); }
    public Style withUnderlined(Boolean value) { return new Style(color, bold, value, clickEvent); }
    public Style withClickEvent(ClickEvent event) { return new Style(color, bold, underlined, event); }
    public ClickEvent getClickEvent() { return clickEvent; }
    public TextColor getColor() { return color == null ? null : new TextColor(color); }
    public boolean isBold() { return Boolean.TRUE.equals(bold); }
    public boolean isItalic() { return false; }
    public boolean isUnderlined() { return Boolean.TRUE.equals(underlined); }
    public boolean isStrikethrough() { return false; }
    /** This style with what it leaves unset taken from parent. */
    public Style applyTo(Style parent) {
        return new Style(color != null ? color : parent.color, bold != null ? bold : parent.bold,
                underlined != null ? underlined : parent.underlined, clickEvent != null ? clickEvent : parent.clickEvent);
    }
}
