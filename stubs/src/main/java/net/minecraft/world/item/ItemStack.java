/*
 * Stand-in for Minecraft's ItemStack: an item, a count and the components set on the stack over the item's defaults.
 * The tooltip is the name, enchantments, lore and (advanced) durability and id, roughly as in the game.
 */
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.item.enchantment.ItemEnchantments;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(null, 0);
    private static final String[] ROMAN = {"I", "II", "III", "IV", "V", "VI", "VII", "VIII", "IX", "X"};
    private final Item item;
    private final int count;
    private final Map<DataComponentType<?>, Object> patch = new HashMap<>();

    public ItemStack(Item item, int count) { this.item = item; this.count = count; }

    public Item getItem() { return item; }
    public int getCount() { return isEmpty() ? 0 : count; }
    public boolean isEmpty() { return item == null || count <= 0; }

    public ItemStack copy() {
        if (isEmpty()) return EMPTY;
        var copy = new ItemStack(item, count); copy.patch.putAll(patch); return copy;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<T> type) {
        return isEmpty() ? null : (T) (patch.containsKey(type) ? patch.get(type) : item.components.get(type));
    }
    public <T> T set(DataComponentType<T> type, T value) { T old = get(type); patch.put(type, value); return old; }

    public DataComponentMap getComponents() {
        var all = new HashMap<DataComponentType<?>, Object>();
        if (!isEmpty()) { all.putAll(item.components); all.putAll(patch); }
        all.values().removeIf(Objects::isNull);
        return new DataComponentMap(all);
    }

    public Component getHoverName() {
        var custom = get(DataComponents.CUSTOM_NAME);
        return custom != null ? custom : isEmpty() ? Component.literal("Air") : get(DataComponents.ITEM_NAME);
    }

    public ItemEnchantments getEnchantments() {
        var e = get(DataComponents.ENCHANTMENTS); return e == null ? ItemEnchantments.EMPTY : e;
    }

    public int getMaxDamage() { var max = get(DataComponents.MAX_DAMAGE); return max == null ? 0 : max; }
    public int getDamageValue() { var d = get(DataComponents.DAMAGE); return d == null ? 0 : d; }
    /**
     * True whenever MAX_DAMAGE is positive; the game also needs DAMAGE present and no UNBREAKABLE.
     */
    public boolean isDamageableItem() { return getMaxDamage() > 0; }

    /**
     * Ignores context and player, which the game uses for its tooltip.
     */
    public List<Component> getTooltipLines(Item.TooltipContext context, Player player, TooltipFlag flag) {
        var lines = new ArrayList<Component>();
        lines.add(getHoverName());
        for (var e : getEnchantments().entrySet())
            lines.add(Component.literal(e.getKey().value().description().getString()
                    + (e.getIntValue() == 1 ? "" : " " + (e.getIntValue() <= 10 ? ROMAN[e.getIntValue() - 1] : e.getIntValue()))));
        ItemLore lore = get(DataComponents.LORE);
        if (lore != null) lines.addAll(lore.lines());
        if (flag.isAdvanced()) {
            // Shown here even on an undamaged stack; the game shows durability only once damaged.
            if (isDamageableItem()) lines.add(Component.literal("Durability: " + (getMaxDamage() - getDamageValue()) + " / " + getMaxDamage()));
            if (!isEmpty()) lines.add(Component.literal(BuiltInRegistries.ITEM.getKey(item).toString()));
        }
        return lines;
    }

    /**
     * Hashes the item id and the set components only, so values differ from the game's
     * item-and-components hash.
     */
    public static int hashItemAndComponents(ItemStack stack) {
        return stack.isEmpty() ? 0 : 31 * BuiltInRegistries.ITEM.getKey(stack.item).hashCode() + stack.patch.hashCode();
    }

    @Override public String toString() { return getCount() + " " + (isEmpty() ? "air" : BuiltInRegistries.ITEM.getKey(item)); }
}
