/*
 * Reads the special-item id from a stack's custom data: PublicBukkitValues -> "core:special-item".
 * The kind is EVENT_ITEM when that compound has a key naming an event (e.g. "core:event") or the id
 * itself contains "event"; every other id is a SPECIAL_ITEM.
 */
package dev.sydetor.special;

import java.util.Locale;
import java.util.Optional;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

public final class SpecialItemIdentityExtractor {
    private SpecialItemIdentityExtractor() {}

    public static Optional<SpecialItemIdentity> extract(ItemStack stack) {
        CompoundTag values = bukkitValues(stack);
        if (values == null) return Optional.empty();
        return values.getString("core:special-item").filter(id -> !id.isBlank()).map(id -> new SpecialItemIdentity(id,
            id.toLowerCase(Locale.ROOT).contains("event") || values.keySet().stream().anyMatch(k -> k.contains("event"))
                ? SpecialItemIdentity.Kind.EVENT_ITEM : SpecialItemIdentity.Kind.SPECIAL_ITEM));
    }

    /** The PublicBukkitValues compound of the stack's custom data, or null. */
    static CompoundTag bukkitValues(ItemStack stack) {
        CustomData data = stack == null ? null : stack.get(DataComponents.CUSTOM_DATA);
        return data == null ? null : data.copyTag().getCompound("PublicBukkitValues").orElse(null);
    }
}
