/* The page header of an auction title, e.g. "Auktionshaus - Werkzeuge (2/5)"; number 0 when there is none. */
package dev.sydetor.market;

import java.util.regex.Pattern;

public final class AuctionMenu {
    /**
     * Group 1 lazily takes the category. Then come optional separators and an optional "Seite" or
     * "Page", then the number, a slash and the total.
     */
    private static final Pattern PAGE = Pattern.compile("^(.*?)[\\s\\-|:(\\[]*(?:Seite|Page)?\\s*(\\d+)\\s*/\\s*(\\d+)", Pattern.CASE_INSENSITIVE);

    public record Page(String category, int number, int total) {}

    private AuctionMenu() {}

    public static Page page(String title) {
        String plain = MarketText.plain(title);
        var matcher = PAGE.matcher(plain);
        // Titles without a page header keep the whole plain title as the category.
        if (!matcher.find()) return new Page(plain, 0, 0);
        int number = Integer.parseInt(matcher.group(2));
        // Trailing separators are cut from the category, and the total is raised to at least the
        // number. For example, "(7/5)" gives page 7 of 7.
        return new Page(matcher.group(1).replaceAll("[\\s\\-|:(\\[]+$", ""), number, Math.max(number, Integer.parseInt(matcher.group(3))));
    }
}
