/*
 * Stand-in for Minecraft's Item. Every id is an item (BuiltInRegistries.ITEM creates them); its default components are
 * a title-cased ITEM_NAME and, for tools, weapons and armour, a MAX_DAMAGE (1561, netherite 2031).
 */
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.Level;

public class Item {
    final Map<DataComponentType<?>, Object> components = new HashMap<>();

    public Item(Identifier id) {
        var name = new StringBuilder();
        for (var word : id.getPath().split("_")) if (!word.isEmpty())
            name.append(name.isEmpty() ? "" : " ").append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        components.put(DataComponents.ITEM_NAME, Component.literal(name.toString()));
        if (id.getPath().matches(".*(sword|pickaxe|axe|shovel|hoe|helmet|chestplate|leggings|boots|bow|trident|mace|elytra|shears|fishing_rod)"))
            components.put(DataComponents.MAX_DAMAGE, id.getPath().startsWith("netherite") ? 2031 : 1561);
    }

    public interface TooltipContext {
        TooltipContext EMPTY = new TooltipContext() {};
        static TooltipContext of(Level level) { return EMPTY; }
    }
}
