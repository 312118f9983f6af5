/* Fingerprints that group listings of the same kind of item. */
package dev.sydetor.market;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;
import java.util.Map;
import java.util.TreeMap;

public final class Fingerprint {
    private Fingerprint() {}

    public static String normal(String itemId, Map<String, Integer> enchantments, String custom) {
        // The "NORMAL|" prefix keeps these keys apart from keys of other kinds. The custom text is
        // added as given.
        return "NORMAL|" + itemId + "|" + fields(enchantments) + "|" + custom;
    }

    /** Enchantments sorted by name as "name=level,", so their order never matters. */
    public static String fields(Map<String, Integer> enchantments) {
        var text = new StringBuilder();
        // The TreeMap sorts by name, so {unbreaking=3, efficiency=5} gives
        // "efficiency=5,unbreaking=3,". An empty map gives "".
        new TreeMap<>(enchantments).forEach((name, level) -> text.append(name).append('=').append(level).append(','));
        return text.toString();
    }

    public static String hash(String text) {
        try {
            // Takes the SHA-256 of the UTF-8 bytes as hex and keeps the first 16 hex characters,
            // which is 64 bits. Every Java platform must provide SHA-256, so the exception only
            // wraps a checked case.
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))).substring(0, 16);
        } catch (NoSuchAlgorithmException exception) { throw new IllegalStateException(exception); }
    }
}
