/*
 * Stand-in for Minecraft's AbstractContainerScreen: a menu with slots. render() finds the slot under the mouse
 * (hoveredSlot), draws the title and the hovered item's tooltip lines as text.
 */
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.TooltipFlag;
import org.lwjgl.glfw.GLFW;

public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen {
    protected final T menu;
    protected int imageWidth = 176;
    protected int imageHeight = 166;
    protected int leftPos;
    protected int topPos;
    protected Slot hoveredSlot;

    public AbstractContainerScreen(T menu, Inventory playerInventory, Component title) { super(title); this.menu = menu; }

    public T getMenu() { return menu; }

    @Override protected void init() { leftPos = (width - imageWidth) / 2; topPos = (height - imageHeight) / 2; }

    @Override public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        hoveredSlot = null;
        for (var slot : menu.slots)
            if (mouseX >= leftPos + slot.x - 1 && mouseX < leftPos + slot.x + 17 && mouseY >= topPos + slot.y - 1 && mouseY < topPos + slot.y + 17)
                hoveredSlot = slot;
        graphics.drawString(font, title, leftPos + 8, topPos + 6, 0x404040, false);
        // Tooltip lines are drawn as separate strings at one spot. The game also draws the slots
        // and items and puts the tooltip in a box, and none of that happens here.
        if (hoveredSlot != null && hoveredSlot.hasItem())
            for (var line : hoveredSlot.getItem().getTooltipLines(Item.TooltipContext.of(minecraft.level), minecraft.player, TooltipFlag.NORMAL))
                graphics.drawString(font, line, mouseX + 12, mouseY - 12, -1);
    }

    @Override public boolean keyPressed(KeyEvent event) {
        // E is fixed in this stub; the game closes on whatever key the inventory mapping is bound
        // to.
        if (event.key() == GLFW.GLFW_KEY_E) { onClose(); return true; }   // the inventory key
        return super.keyPressed(event);
    }

    /** Closes the container on the player too, then the screen. */
    @Override public void onClose() {
        if (minecraft.player != null) minecraft.player.containerMenu = minecraft.player.inventoryMenu;
        super.onClose();
    }
}
