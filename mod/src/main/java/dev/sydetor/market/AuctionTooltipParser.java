/*
 * Reads a listing's price, seller and remaining time from its tooltip, e.g. "Preis: 12.500",
 * "Verkäufer: Steve", "Verbleibend: 1d 2h 30m". The remaining time's precision is its smallest unit.
 */
package dev.sydetor.market;

import dev.sydetor.mixelpixel.MixelPixelJobParser;
import java.util.List;
import java.util.regex.Pattern;

public final class AuctionTooltipParser {
    /**
     * The number may contain dots or commas. MixelPixelJobParser.number turns it into a value,
     * which is rounded to a whole price.
     */
    private static final Pattern PRICE = Pattern.compile("(?iu)(?:preis|price|kosten)\\s*:?\\s*\\$?\\s*(\\d[\\d.,]*)");
    /**
     * A seller is 3 to 16 word characters.
     */
    private static final Pattern SELLER = Pattern.compile("(?iu)(?:verkäufer|seller|anbieter)\\s*:?\\s*(\\w{3,16})");
    private static final Pattern REMAINING = Pattern.compile("(?iu)(?:verbleibend|endet in|läuft ab in|remaining|expires in)\\s*:?\\s*(.+)");
    /**
     * A unit may run on into a longer word; \w* swallows the rest, so "Minuten" is read as min.
     */
    private static final Pattern PART = Pattern.compile("(?iu)(\\d+)\\s*(d|t|h|std|min|m|sek|s)\\w*");
    private static final Pattern HINT = Pattern.compile("(?iu)(?:klick|click).*(?:kauf|buy|vorschau|preview|ansehen)");

    public record Parsed(Long price, Integer remainingSeconds, String seller, String remainingPrecision) {}

    private AuctionTooltipParser() {}

    public static Parsed parse(String name, List<String> lines) {
        // The first line that matches each field wins. A field stays null when no line matches it.
        Long price = null; Integer remaining = null; String seller = null, precision = null;
        for (String raw : lines) {
            String line = MarketText.plain(raw);
            var p = PRICE.matcher(line);
            if (price == null && p.find()) price = Math.round(MixelPixelJobParser.number(p.group(1)));
            var s = SELLER.matcher(line);
            if (seller == null && s.find()) seller = s.group(1);
            var r = REMAINING.matcher(line);
            if (remaining == null && r.find()) {
                // The remaining-time text is everything after the label.
                var part = PART.matcher(r.group(1));
                int seconds = 0; String unit = null;
                while (part.find()) {
                    unit = part.group(2).toLowerCase();
                    // Parts are summed. For "1d 2h 30m": 86400 + 7200 + 1800 = 95400 seconds.
                    seconds += Integer.parseInt(part.group(1)) * switch (unit) {
                        case "d", "t" -> 86_400; case "h", "std" -> 3_600; case "min", "m" -> 60; default -> 1; };
                }
                // A label with no readable part leaves the time unset, so a later line can still
                // provide it. The last unit read sets the precision: MINUTES in the example above.
                if (unit != null) {
                    remaining = seconds;
                    precision = switch (unit) { case "d", "t" -> "DAYS"; case "h", "std" -> "HOURS"; case "min", "m" -> "MINUTES"; default -> "SECONDS"; };
                }
            }
        }
        return new Parsed(price, remaining, seller, precision);
    }

    /**
     * A preview hint is "klick" or "click" followed later on the line by a buy or preview word.
     */
    public static boolean hasPreviewHint(List<String> lore) { return lore.stream().anyMatch(line -> HINT.matcher(MarketText.plain(line)).find()); }

    /** Stable across ticks: the remaining-time line, which counts down, is left out. */
    public static String observationId(String title, int slot, String itemId, String name, int count, String fingerprint,
                                       long price, String seller, List<String> tooltipLines) {
        // Remaining-time lines are dropped so the same listing keeps one id while its countdown
        // ticks.
        var stable = tooltipLines.stream().map(MarketText::plain).filter(line -> !REMAINING.matcher(line).find()).toList();
        // A missing seller enters the hash as the text "null". Fields are joined with "|" and the
        // tooltip lines with newlines.
        return Fingerprint.hash(String.join("|", MarketText.plain(title), Integer.toString(slot), itemId, MarketText.plain(name),
                Integer.toString(count), fingerprint, Long.toString(price), String.valueOf(seller), String.join("\n", stable)));
    }
}
