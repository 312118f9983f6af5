/* What an item looks like in a listing: its plain name, and id, model and glint in the metadata. */
package dev.sydetor.market;

import java.util.Map;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public final class ItemAppearance {
    private ItemAppearance() {}

    public static String plainName(Component name) { return MarketText.plain(name.getString()); }

    public static void put(Map<String, String> metadata, ItemStack stack, String itemId) {
        metadata.put("appearanceItem", itemId);
        var model = stack.get(DataComponents.CUSTOM_MODEL_DATA);
        if (model != null) metadata.put("appearanceModel", model.toString());
        if (!stack.getEnchantments().isEmpty()) metadata.put("appearanceGlint", "true");
    }
}
