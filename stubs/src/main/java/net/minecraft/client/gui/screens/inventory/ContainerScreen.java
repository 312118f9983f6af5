/* Stand-in for Minecraft's chest screen. */
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ChestMenu;

public class ContainerScreen extends AbstractContainerScreen<ChestMenu> {
    public ContainerScreen(ChestMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        // Minecraft's ContainerScreen also sets inventoryLabelY to imageHeight - 94 at this point,
        // and this stub does not set it.
        imageHeight = 114 + menu.getRowCount() * 18;
    }
}
