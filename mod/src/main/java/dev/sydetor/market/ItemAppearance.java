/*
 * What an item looks like in a listing: its plain name, and id, customModel and glint in the metadata, with
 * the styled name and customModel reference that uploads carry (ItemVisuals.legacy and modelRef).
 */
package dev.sydetor.market;

import java.util.Map;

import dev.sydetor.protocol.v1.ItemVisuals;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public final class ItemAppearance {
    private ItemAppearance() {}

    /**
     * Strips § formatting codes and collapses whitespace in the component's rendered string, using
     * MarketText.plain.
     */
    public static String plainName(Component name) { return MarketText.plain(name.getString()); }

    /**
     * Writes the appearance keys into metadata and replaces any earlier values under the same
     * keys. appearanceItem is always written. Each other key is written only when its value
     * exists, so an absent key means "none" rather than an empty value.
     */
    public static void put(Map<String, String> metadata, ItemStack stack, String itemId) {
        metadata.put("appearanceItem", itemId);
        var customModel = stack.get(DataComponents.CUSTOM_MODEL_DATA);
        if (customModel != null) metadata.put("appearanceModel", customModel.toString());
        // Glint is recorded only as "true" when the stack has any enchantment. An unenchanted
        // stack leaves the key out instead of storing "false".
        if (!stack.getEnchantments().isEmpty()) metadata.put("appearanceGlint", "true");
        // Flattens the hover name into styled runs of text, colour and the four flags, with a null
        // colour for an unstyled run. ItemVisuals.legacy can return null, and then no styled name
        // is stored.
        String styled = ItemVisuals.legacy(stack.getHoverName().toFlatList().stream().map(c -> { var s = c.getStyle();
            return new ItemVisuals.Run(c.getString(), s.getColor() == null ? null : s.getColor().getValue(), s.isBold(), s.isItalic(), s.isUnderlined(), s.isStrikethrough()); }).toList());
        if (styled != null) metadata.put("appearanceStyledName", styled);
        var itemModel = stack.get(DataComponents.ITEM_MODEL);
        // The model reference is built from the item-model id, the item id, and the first float
        // and first string of the custom model data. Each part is null when its component or list
        // is missing or empty.
        String ref = ItemVisuals.modelRef(itemModel == null ? null : itemModel.toString(), itemId,
                customModel == null || customModel.floats().isEmpty() ? null : customModel.floats().getFirst(), customModel == null || customModel.strings().isEmpty() ? null : customModel.strings().getFirst());
        if (ref != null) metadata.put("appearanceModelRef", ref);
    }
}
