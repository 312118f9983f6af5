/*
 * Converts styled text runs into §-code strings, cleans styled names that arrive from elsewhere,
 * and reduces styled names to plain or visible text so they can be compared. acceptStyled first
 * runs sanitizeStyled and then consistent, which compares the plain() forms of both names.
 * modelRef builds a semicolon-separated reference of m=, f= and s= parts and passes it through
 * sanitizeModelRef; part() reads single values back out of that string. The class holds no mutable
 * state, only constants and lookup tables.
 */
package dev.sydetor.protocol.v1;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public final class ItemVisuals {
    public static final int MAX_STYLED_NAME = 300;
    public static final int MAX_MODEL_REF = 160;

    private ItemVisuals() {
    }

    /**
     * One span of text. rgb is null when the span has no colour, and only its low 24 bits are
     * used; the four flags each add a formatting code.
     */
    public record Run(String text, Integer rgb, boolean bold, boolean italic, boolean underline, boolean strike) {
    }

    /**
     * Writes a prefix only when the style differs from the previous non-empty run, so runs with
     * equal style share one prefix: ("A", bold) followed by ("B", bold) gives "§lAB". Returns null
     * for empty input, when no run carries any style, or when the result is longer than
     * MAX_STYLED_NAME.
     */
    public static String legacy(List<Run> runs) {
        StringBuilder out = new StringBuilder();
        String current = "";
        boolean styled = false;
        for (Run run : runs) {
            String text = clean(run.text());
            if (text.isEmpty()) continue;
            String prefix = prefix(run);
            if (!prefix.equals(current)) {
                // §r resets colour and flags so the new prefix does not inherit any of them; it is
                // skipped when no style is active.
                if (!current.isEmpty()) out.append("§r");
                out.append(prefix);
                current = prefix;
            }
            if (!prefix.isEmpty()) styled = true;
            out.append(text);
        }
        return styled && out.length() <= MAX_STYLED_NAME ? out.toString() : null;
    }

    /**
     * Colour comes first and the flags follow in the order l, o, n, m.
     */
    private static String prefix(Run r) {
        StringBuilder p = new StringBuilder();
        if (r.rgb() != null) {
            int rgb = r.rgb() & 0xffffff;
            int named = -1;
            // NAMED holds distinct values, so at most one index matches, and that index selects
            // the same position in CODES.
            for (int i = 0; i < NAMED.length; i++) if (NAMED[i] == rgb) named = i;
            // A colour that is not in NAMED uses the hex form, e.g. 0x123456 becomes
            // "§x§1§2§3§4§5§6".
            if (named >= 0) p.append('§').append(CODES.charAt(named));
            else { p.append("§x"); for (char c : String.format("%06x", rgb).toCharArray()) p.append('§').append(c); }
        }
        if (r.bold()) p.append("§l");
        if (r.italic()) p.append("§o");
        if (r.underline()) p.append("§n");
        if (r.strike()) p.append("§m");
        return p.toString();
    }

    private static String clean(String text) {
        StringBuilder b = new StringBuilder();
        // Known codes are stripped first, then any leftover § and control characters are removed
        // so run text cannot add codes of its own.
        strip(text).codePoints().filter(c -> c != '§' && !Character.isISOControl(c)).forEach(b::appendCodePoint);
        return b.toString();
    }

    public static String strip(String styled) {
        // A § followed by a character outside these sets is kept as text.
        return styled.replaceAll("(?i)§x(§[0-9a-f]){6}", "").replaceAll("(?i)§[0-9a-fk-orx]", "");
    }

    public static String plain(String value) {
        if (value == null) return "";
        // Non-breaking spaces become spaces before NFKC, and whitespace runs collapse to one
        // space, so spacing differences do not affect comparisons.
        return Normalizer.normalize(strip(value).replace('\u00a0', ' '), Normalizer.Form.NFKC)
                .replaceAll("\\s+", " ").trim();
    }

    /** Visible plain text of a styled name, skipping text hidden behind §k. */
    public static String displayName(String raw) {
        // §k hides text until a colour code, §r or §x appears; the codes l, m, n and o leave the
        // hidden state unchanged.
        if (raw == null) return "";
        StringBuilder visible = new StringBuilder();
        boolean hidden = false; // §k obfuscation hides the payload in Minecraft's renderer
        for (int i = 0; i < raw.length();) {
            int cp = raw.codePointAt(i);
            if (cp == '§' && i + 1 < raw.length()) {
                char code = Character.toLowerCase(raw.charAt(i + 1));
                if (code == 'k') hidden = true;
                else if (CODES.indexOf(code) >= 0 || code == 'r' || code == 'x') hidden = false;
                // Skips the § and its code letter. The hex digits of §x are themselves §-pairs, so
                // the next loop passes skip them as well.
                i += 2;
                continue;
            }
            // Format characters such as zero-width marks are dropped along with control
            // characters.
            if (!hidden && !Character.isISOControl(cp) && Character.getType(cp) != Character.FORMAT) {
                visible.appendCodePoint(cp);
            }
            i += Character.charCount(cp);
        }
        // Empty brackets left behind by hidden text are removed, so "[§kxx§r]" yields "". The
        // marker rule then turns "kk Sword kk" into "Sword".
        String result = plain(visible.toString()).replaceAll("\\[\\s*]", "").trim();
        // Drop a one- or two-letter a/i/k marker that wraps the rest of the name on both sides.
        return result.replaceFirst("(^|\\s)(a{1,2}|i{1,2}|k{1,2})\\s+(.+?)\\s+\\2$", "$1$3").trim();
    }

    public static boolean consistent(String plainName, String styled) {
        return plainName != null && styled != null && plain(styled).equals(plain(plainName));
    }

    /**
     * Raw input longer than 600 characters is rejected before any work, which bounds the loop.
     */
    public static String sanitizeStyled(String raw) {
        if (raw == null || raw.isBlank() || raw.length() > 600) return null;
        StringBuilder out = new StringBuilder();
        boolean styled = false;
        for (int i = 0; i < raw.length();) {
            int cp = raw.codePointAt(i);
            if (cp != '§') {
                if (!Character.isISOControl(cp)) out.appendCodePoint(cp);
                i += Character.charCount(cp);
                continue;
            }
            // A § at the very end has no code and falls into the last branch.
            char code = i + 1 < raw.length() ? Character.toLowerCase(raw.charAt(i + 1)) : 0;
            // A valid hex colour takes up 14 characters: §x plus six §-digit pairs.
            if (code == 'x' && hex(raw, i + 2)) {
                out.append("§x");
                for (int k = 0; k < 6; k++) out.append('§').append(Character.toLowerCase(raw.charAt(i + 3 + 2 * k)));
                i += 14;
                styled = true;
            } else if (CODES.indexOf(code) >= 0 || "lonmr".indexOf(code) >= 0) {
                out.append('§').append(code); i += 2; styled = true;
            } else i += code == 'k' || code == 'x' ? 2 : 1; // drop obfuscated/malformed
        }
        // Accepted only when at least one valid code was kept, the length is within
        // MAX_STYLED_NAME, and some visible text remains.
        return styled && out.length() <= MAX_STYLED_NAME && !plain(out.toString()).isEmpty() ? out.toString() : null;
    }

    private static boolean hex(String raw, int from) {
        // from points at the first § of the six pairs; the pairs need 12 characters.
        if (from + 12 > raw.length()) return false;
        for (int k = 0; k < 6; k++) {
            if (raw.charAt(from + 2 * k) != '§' || "0123456789abcdef".indexOf(Character.toLowerCase(raw.charAt(from + 2 * k + 1))) < 0) return false;
        }
        return true;
    }

    /** Returns the sanitized styled name only if it normalizes to the display name; otherwise null. */
    public static String acceptStyled(String styled, String displayName) {
        String clean = sanitizeStyled(styled);
        return clean != null && consistent(displayName, clean) ? clean : null;
    }

    /**
     * The model part is a lowercase namespace:path, f is an integer of up to 9 digits, and s is a
     * token of up to 48 characters.
     */
    private static final Pattern MODEL = Pattern.compile("m=[a-z0-9_.\\-]{1,64}:[a-z0-9_.\\-/]{1,96}");
    private static final Pattern FLOAT = Pattern.compile("f=-?[0-9]{1,9}");
    private static final Pattern TEXT = Pattern.compile("s=[a-z0-9_.\\-]{1,48}");

    /** Build a delimited allowlisted modelRef (stable order m, f, s); null if nothing renderable. */
    public static String modelRef(String itemModel, String baseItem, Float customFloat, String customString) {
        List<String> parts = new ArrayList<>();
        // The m part is left out when it equals baseItem. It is only lowercased here, so an
        // invalid model is dropped later by sanitizeModelRef.
        if (itemModel != null && !itemModel.equals(baseItem)) parts.add("m=" + itemModel.toLowerCase(Locale.ROOT));
        // Only whole values below 1e9 in magnitude are kept: 3.0f gives "f=3", while 2.5f gives no
        // f part.
        if (customFloat != null && customFloat == Math.rint(customFloat) && Math.abs(customFloat) < 1_000_000_000) {
            parts.add("f=" + (long) customFloat.floatValue());
        }
        if (customString != null) {
            // Every disallowed character becomes an underscore, and the value is cut to 48
            // characters so it matches TEXT.
            String s = customString.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9_.\\-]", "_");
            if (!s.isEmpty()) parts.add("s=" + (s.length() > 48 ? s.substring(0, 48) : s));
        }
        // If the joined parts exceed MAX_MODEL_REF, the whole reference becomes null, even when
        // some parts are valid.
        return sanitizeModelRef(String.join(";", parts));
    }

    /** Keeps only the last valid m, f and s parts, in that order; null if none are valid. */
    public static String sanitizeModelRef(String raw) {
        if (raw == null || raw.isBlank() || raw.length() > MAX_MODEL_REF) return null;
        String model = null, number = null, text = null;
        // Parts that match no pattern are silently skipped, and a later part of the same kind
        // replaces an earlier one.
        for (String part : raw.split(";")) {
            if (MODEL.matcher(part).matches()) {
                model = part;
            } else if (FLOAT.matcher(part).matches()) {
                number = part;
            } else if (TEXT.matcher(part).matches()) {
                text = part;
            }
        }
        List<String> kept = new ArrayList<>();
        if (model != null) kept.add(model);
        if (number != null) kept.add(number);
        if (text != null) kept.add(text);
        return kept.isEmpty() ? null : String.join(";", kept);
    }

    /**
     * Returns the value of the first part that starts with key and "=". A part with an empty value
     * is ignored; for example, part("m=a:b;f=3", 'f') gives "3".
     */
    public static String part(String modelRef, char key) {
        if (modelRef == null) return null;
        for (String part : modelRef.split(";")) {
            if (part.length() > 2 && part.charAt(0) == key && part.charAt(1) == '=') return part.substring(2);
        }
        return null;
    }

    /**
     * Position i in CODES is the code letter for the colour at NAMED[i].
     */
    private static final String CODES = "0123456789abcdef";
    private static final int[] NAMED = {
        0x000000, 0x0000AA, 0x00AA00, 0x00AAAA, 0xAA0000, 0xAA00AA, 0xFFAA00, 0xAAAAAA,
        0x555555, 0x5555FF, 0x55FF55, 0x55FFFF, 0xFF5555, 0xFF55FF, 0xFFFF55, 0xFFFFFF
    };
}
