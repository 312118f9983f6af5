/* Base items whose enchantments can be graded: tools, weapons and armour (namespace optional). */
package dev.sydetor.special;

import java.util.List;
import java.util.Set;

public final class ConditionEligibleItems {
    /**
     * Matched with endsWith on the item path, so any material prefix counts, such as
     * netherite_pickaxe.
     */
    private static final List<String> SUFFIXES = List.of("_sword", "_axe", "_pickaxe", "_shovel", "_hoe", "_spear",
        "_helmet", "_chestplate", "_leggings", "_boots");
    private static final Set<String> NAMES = Set.of("bow", "crossbow", "trident", "mace", "fishing_rod", "shield", "elytra",
        "shears", "flint_and_steel", "brush", "carrot_on_a_stick", "warped_fungus_on_a_stick");

    private ConditionEligibleItems() {}

    public static boolean supports(String baseItem) {
        if (baseItem == null) return false;
        // Drops everything up to the first colon, so "minecraft:bow" and "bow" both become bow.
        // Without a colon, indexOf gives -1 and substring(0) keeps the whole string.
        String path = baseItem.substring(baseItem.indexOf(':') + 1);
        return NAMES.contains(path) || SUFFIXES.stream().anyMatch(path::endsWith);
    }
}
