/*
 * Text dump of one stack for ItemMetadataDebugScreen: name, id, count, components,
 * lore, enchantments, relevant custom data and, for special items, identity, variant fingerprint,
 * canonical resolution and (for eligible bases) the graded condition with its value modifiers.
 */
package dev.sydetor.debug;

import dev.sydetor.special.CanonicalEventItemRepository;
import dev.sydetor.special.ConditionEligibleItems;
import dev.sydetor.special.EventItemConditionEvaluator;
import dev.sydetor.special.SpecialItemIdentityExtractor;
import dev.sydetor.special.SpecialItemObservation;
import dev.sydetor.special.VariantFingerprint;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemLore;

/**
 * Holds the screen title and an unmodifiable list of lines.
 */
public record ItemMetadataDump(String title, List<String> lines) {
    public static ItemMetadataDump capture(Minecraft client, ItemStack stack, CanonicalEventItemRepository canonicalEvents) {
        // The registry key gives the ID line. It is also the base item used for the canonical
        // lookup and for the eligibility check.
        String base = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString(), name = stack.getHoverName().getString();
        List<String> lines = new ArrayList<>(List.of("Name: " + name, "ID: " + base, "Count: " + stack.getCount()));
        lines.add("Components: " + stack.getComponents());
        ItemLore lore = stack.get(DataComponents.LORE);
        lines.add("Lore:");
        // The Lore heading is always added, and it stays empty when the stack has no lore
        // component.
        if (lore != null) lore.lines().forEach(line -> lines.add("  " + line.getString()));
        lines.add("Enchantments:");
        for (var entry : stack.getEnchantments().entrySet())
            lines.add("  " + entry.getKey().getRegisteredName() + " = " + entry.getIntValue());
        String custom = SpecialItemObservation.relevantCustomData(stack);
        // An empty result is shown as "-" so the line is never blank.
        lines.add("Custom data: " + (custom.isEmpty() ? "-" : custom));
        var identity = SpecialItemIdentityExtractor.extract(stack);
        // Items without a special identity end here. Their dump has no fingerprint, canonical or
        // condition lines.
        if (identity.isEmpty()) {
            lines.add("Special identity: -");
            return new ItemMetadataDump("Item Metadata: " + name, List.copyOf(lines));
        }
        var observation = SpecialItemObservation.from(stack, identity.get());
        // Looks up the canonical definition by special item id and base item id. The provenance
        // summary shows where the result came from, even when nothing was found.
        var resolution = canonicalEvents.resolve(identity.get().specialItemId(), base);
        lines.add("Special identity: " + identity.get().specialItemId() + " (" + identity.get().kind() + ")");
        lines.add("Variant fingerprint: " + VariantFingerprint.of(observation));
        // A null enchantment set means no canonical definition is available. Otherwise it uses the
        // same format as the variant fingerprint above, so the two lines can be compared.
        lines.add("Canonical: " + (resolution.enchantments() == null ? "-" : VariantFingerprint.enchantments(resolution.enchantments())));
        lines.add("Canonical source: " + resolution.provenance().summary());
        // Only eligible bases are graded. The assessment compares the observed stack with the
        // canonical resolution, and each value modifier gets its own indented line.
        if (!ConditionEligibleItems.supports(base)) lines.add("Condition: - (base not eligible)");
        else {
            var assessment = EventItemConditionEvaluator.assess(resolution, observation);
            lines.add("Condition: " + assessment.condition());
            assessment.valueModifiers().forEach(modifier -> lines.add("  " + modifier));
        }
        return new ItemMetadataDump("Item Metadata: " + name, List.copyOf(lines));
    }
}
