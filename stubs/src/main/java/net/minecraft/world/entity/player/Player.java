/* Stand-in for Minecraft's Player: inventory, main hand and open menu. */
package net.minecraft.world.entity.player;

import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;

public abstract class Player {
    private final Inventory inventory = new Inventory(this);
    public final InventoryMenu inventoryMenu = new InventoryMenu(inventory);
    public AbstractContainerMenu containerMenu = inventoryMenu;

    public Inventory getInventory() { return inventory; }
    /**
     * Always slot 0 here, not the game's selected hotbar slot.
     */
    public ItemStack getMainHandItem() { return inventory.getSelectedItem(); }
}
