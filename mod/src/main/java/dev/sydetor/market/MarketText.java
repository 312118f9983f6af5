/* Plain forms of item names and titles: formatting codes removed, whitespace collapsed; key also lowercases. */
package dev.sydetor.market;

import java.util.Locale;

public final class MarketText {
    private MarketText() {}

    public static String plain(String text) { return text == null ? "" : text.replaceAll("§.", "").replaceAll("\\s+", " ").trim(); }

    public static String key(String text) { return plain(text).toLowerCase(Locale.ROOT); }
}
