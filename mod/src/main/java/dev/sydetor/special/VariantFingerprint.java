/* SHA-256 hex (64 chars) of special id, base item and sorted enchantments: one value per variant. */
package dev.sydetor.special;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.*;

public final class VariantFingerprint {
    private VariantFingerprint() {}

    public static String of(SpecialItemObservation observation) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest((observation.identity().specialItemId()
                + "|" + observation.baseMinecraftItem() + "|" + enchantments(observation.enchantments())).getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) { throw new IllegalStateException(e); }
    }

    /** Sorted "id=level,id=level" text of an enchantment map. */
    public static String enchantments(Map<String, Integer> enchantments) {
        return String.join(",", new TreeMap<>(enchantments).entrySet().stream().map(e -> e.getKey() + "=" + e.getValue()).toList());
    }
}
