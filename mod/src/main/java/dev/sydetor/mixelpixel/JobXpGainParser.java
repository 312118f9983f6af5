/* Reads a single experience gain, "+12,5 XP Holzfäller" or "Holzfäller: +12,5 XP", from a message. */
package dev.sydetor.mixelpixel;

import java.util.Optional;
import java.util.regex.Pattern;

public final class JobXpGainParser {
    /**
     * Matches the "+12,5 XP Holzfäller" form: a plus sign, a number, XP or EXP as a whole word,
     * then the first run of letters after it.
     */
    private static final Pattern AFTER = Pattern.compile("\\+\\s*(\\d[\\d.,]*)\\s*(?:XP|EXP)\\b[^\\p{L}]*(\\p{L}+)", Pattern.CASE_INSENSITIVE);
    /**
     * Matches the "Holzfäller: +12,5 XP" form. Only non-letter, non-digit, non-plus characters may
     * stand between the job word and the plus sign.
     */
    private static final Pattern BEFORE = Pattern.compile("(\\p{L}+)[^\\p{L}\\d+]*\\+\\s*(\\d[\\d.,]*)\\s*(?:XP|EXP)\\b", Pattern.CASE_INSENSITIVE);

    public record XpGain(String job, double xp) {}

    public Optional<XpGain> parse(String text) {
        // Only § codes are removed here; whitespace is left as it is.
        String plain = text.replaceAll("§.", "");
        var after = AFTER.matcher(plain);
        // The after form is tried first and only its first match is used.
        // MixelPixelJobParser.number turns "12,5" into 12.5 and "1.000" into 1000.
        if (after.find()) return Optional.of(new XpGain(after.group(2), MixelPixelJobParser.number(after.group(1))));
        var before = BEFORE.matcher(plain);
        if (before.find()) return Optional.of(new XpGain(before.group(1), MixelPixelJobParser.number(before.group(2))));
        return Optional.empty();
    }
}
