/* Stand-in for the player inventory: 36 main slots (0-8 hotbar) + 4 armour + offhand; slot 0 is selected. */
package net.minecraft.world.entity.player;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;

public class Inventory extends SimpleContainer {
    public Inventory(Player player) { super(41); }
    public ItemStack getSelectedItem() { return getItem(0); }
}
