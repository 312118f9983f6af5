/*
 * Grades an observed event item against its canonical. No canonical enchantments: UNKNOWN; equal:
 * CLEAN; exactly a known bugged variant: BUGGED; only additions or higher levels: MODIFIED; only
 * removals or lower levels: DOWNGRADED; both: UNKNOWN_VARIANT. Modifiers read "ADDED:id=2",
 * "REMOVED:id=1", "UPGRADED:id 1->2", "DOWNGRADED:id 2->1", plus "BUGGED_VARIANT".
 */
package dev.sydetor.special;

import dev.sydetor.canonical.CanonicalConfidence;
import dev.sydetor.canonical.CanonicalProvenance;
import dev.sydetor.market.MarketModels;

import java.util.*;

import static dev.sydetor.special.EventItemCondition.*;

public final class EventItemConditionEvaluator {
    private EventItemConditionEvaluator() {}

    public static EventItemAssessment assess(CanonicalEventItemRepository.Resolution resolution, SpecialItemObservation observation) {
        CanonicalProvenance provenance = resolution.provenance();
        if (resolution.enchantments() == null)
            return new EventItemAssessment(UNKNOWN, provenance, EventItemAssessment.EnchantmentDiff.between(Map.of(), Map.of()), List.of());
        var diff = EventItemAssessment.EnchantmentDiff.between(resolution.enchantments(), observation.enchantments());
        boolean up = !diff.added().isEmpty() || diff.changed().values().stream().anyMatch(c -> c.current() > c.canonical());
        boolean down = !diff.removed().isEmpty() || diff.changed().values().stream().anyMatch(c -> c.current() < c.canonical());
        boolean bugged = resolution.buggedVariants() != null && resolution.buggedVariants().contains(observation.enchantments());
        EventItemCondition condition = !up && !down ? CLEAN : bugged ? BUGGED : up && down ? UNKNOWN_VARIANT : up ? MODIFIED : DOWNGRADED;
        List<String> modifiers = new ArrayList<>();
        diff.added().forEach((id, level) -> modifiers.add("ADDED:" + id + "=" + level));
        diff.removed().forEach((id, level) -> modifiers.add("REMOVED:" + id + "=" + level));
        diff.changed().forEach((id, c) -> modifiers.add((c.current() > c.canonical() ? "UPGRADED:" : "DOWNGRADED:")
            + id + " " + c.canonical() + "->" + c.current()));
        if (condition == BUGGED) modifiers.add("BUGGED_VARIANT");
        return new EventItemAssessment(condition, provenance, diff, List.copyOf(modifiers));
    }

    /** VERIFIED/HIGH canonicals give HIGH, MEDIUM gives MEDIUM; weaker, missing or UNKNOWN grades give LOW. */
    public static MarketModels.Confidence snapshotConfidence(EventItemAssessment assessment) {
        var c = assessment == null || assessment.condition() == UNKNOWN ? null : assessment.provenance().confidence();
        return c == null || !c.atLeast(CanonicalConfidence.MEDIUM) ? MarketModels.Confidence.LOW
            : c.atLeast(CanonicalConfidence.HIGH) ? MarketModels.Confidence.HIGH : MarketModels.Confidence.MEDIUM;
    }
}
