/* The colours the screens draw with; apply copies the user's menu colours in. */
package dev.sydetor.ui;

public final class MixelTheme {
    public static int CYAN = 0x56D5BC, GOLD = 0xFFD44A, GREEN = 0x55FF55;

    private MixelTheme() {}

    public static void apply(MenuColorsConfig c) { CYAN = c.accent; GOLD = c.highlight; GREEN = c.positive; }
}
