/*
 * One look at a special item: identity, base Minecraft item, name, enchantments (sorted) and the
 * lore it carries itself, without the lines an auction menu adds (price, seller, time, click hints).
 */
package dev.sydetor.special;

import java.util.*;
import java.util.regex.Pattern;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemLore;

public record SpecialItemObservation(SpecialItemIdentity identity, String baseMinecraftItem, String displayName,
                                     Map<String, Integer> enchantments, List<String> intrinsicLore) {
    private static final Pattern MARKET_LINE = Pattern.compile(
        "(?iu)preis|price|verkäufer|seller|verbleibend|remaining|läuft ab|expires|klick|click|^[-=\\s]*$");

    public static SpecialItemObservation from(ItemStack stack, SpecialItemIdentity identity) {
        Map<String, Integer> enchantments = new TreeMap<>();
        for (var entry : stack.getEnchantments().entrySet())
            enchantments.put(entry.getKey().getRegisteredName(), entry.getIntValue());
        ItemLore lore = stack.get(DataComponents.LORE);
        return new SpecialItemObservation(identity, BuiltInRegistries.ITEM.getKey(stack.getItem()).toString(),
            stack.getHoverName().getString(), Collections.unmodifiableMap(enchantments), lore == null ? List.of()
            : lore.lines().stream().map(Component::getString).filter(l -> !MARKET_LINE.matcher(l).find()).toList());
    }

    /** The PublicBukkitValues compound as text, else the whole custom data; "" when there is none. */
    public static String relevantCustomData(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        if (data == null) return "";
        CompoundTag tag = data.copyTag();
        return tag.getCompound("PublicBukkitValues").map(CompoundTag::toString)
            .orElse(tag.keySet().isEmpty() ? "" : tag.toString());
    }
}
