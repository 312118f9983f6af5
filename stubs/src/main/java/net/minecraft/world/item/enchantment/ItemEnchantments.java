/* Stand-in for Minecraft's ItemEnchantments component: enchantment holders with levels, in insertion order. */
package net.minecraft.world.item.enchantment;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import net.minecraft.core.Holder;

public final class ItemEnchantments {
    public static final ItemEnchantments EMPTY = new ItemEnchantments(Map.of());
    private final Map<Holder<Enchantment>, Integer> levels;

    /**
     * Takes any level as given; the game's constructor rejects out-of-range levels.
     */
    public ItemEnchantments(Map<Holder<Enchantment>, Integer> levels) { this.levels = new LinkedHashMap<>(levels); }

    /** One enchantment and its level (fastutil's Object2IntMap.Entry in the game). */
    public record Entry(Holder<Enchantment> getKey, int getIntValue) {}

    public Set<Entry> entrySet() {
        var out = new LinkedHashSet<Entry>();
        levels.forEach((k, v) -> out.add(new Entry(k, v)));
        return out;
    }
    public boolean isEmpty() { return levels.isEmpty(); }
    @Override public boolean equals(Object o) { return o instanceof ItemEnchantments e && levels.equals(e.levels); }
    @Override public int hashCode() { return levels.hashCode(); }
    @Override public String toString() {
        var out = new LinkedHashMap<String, Integer>();
        levels.forEach((k, v) -> out.put(k.getRegisteredName(), v));
        return "ItemEnchantments" + out;
    }
}
