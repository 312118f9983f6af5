/*
 * Market key of an event item: "EVENT|id|base|condition|variant". Clean copies share the variant
 * CANONICAL; every other condition keys on its exact enchantments, "ENCHANTMENTS=a=1,b=2".
 */
package dev.sydetor.special;

public record MarketVariantSignature(String specialItemId, String baseItem, EventItemCondition condition, String variant) {
    public static MarketVariantSignature from(SpecialItemObservation observation, EventItemAssessment assessment) {
        EventItemCondition condition = assessment == null ? EventItemCondition.UNKNOWN : assessment.condition();
        return new MarketVariantSignature(observation.identity().specialItemId(), observation.baseMinecraftItem(), condition,
            condition == EventItemCondition.CLEAN ? "CANONICAL" : "ENCHANTMENTS=" + VariantFingerprint.enchantments(observation.enchantments()));
    }

    public String key() { return "EVENT|" + specialItemId + "|" + baseItem + "|" + condition + "|" + variant; }
}
