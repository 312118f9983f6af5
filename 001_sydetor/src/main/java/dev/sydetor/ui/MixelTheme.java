/* The colours the mod's screens draw with; apply copies the user's menu colours in. */
package dev.sydetor.ui;

public final class MixelTheme {
    public static int CYAN = 0x56D5BC;
    public static int GOLD = 0xFFD44A;
    public static int GREEN = 0x55FF55;

    private MixelTheme() {}

    public static void apply(MenuColorsConfig colors) { CYAN = colors.accent; GOLD = colors.highlight; GREEN = colors.positive; }
}
