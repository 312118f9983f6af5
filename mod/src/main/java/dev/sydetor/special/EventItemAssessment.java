/*
 * The grade of one observed event item: condition, where its canonical came from, the enchantment
 * differences against that canonical, and value modifiers naming each difference.
 */
package dev.sydetor.special;

import dev.sydetor.canonical.CanonicalProvenance;

import java.util.*;

public record EventItemAssessment(EventItemCondition condition, CanonicalProvenance provenance,
                                  EnchantmentDiff enchantmentDiff, List<String> valueModifiers) {
    public record LevelChange(int canonical, int current) {}

    /** added/removed hold levels; changed holds both levels of enchantments present on both sides. */
    public record EnchantmentDiff(Map<String, Integer> added, Map<String, Integer> removed, Map<String, LevelChange> changed) {
        public static EnchantmentDiff between(Map<String, Integer> canonical, Map<String, Integer> current) {
            Map<String, Integer> added = new TreeMap<>(), removed = new TreeMap<>();
            Map<String, LevelChange> changed = new TreeMap<>();
            current.forEach((id, level) -> {
                Integer was = canonical.get(id);
                if (was == null) added.put(id, level);
                else if (!was.equals(level)) changed.put(id, new LevelChange(was, level));
            });
            canonical.forEach((id, level) -> { if (!current.containsKey(id)) removed.put(id, level); });
            return new EnchantmentDiff(added, removed, changed);
        }
    }
}
