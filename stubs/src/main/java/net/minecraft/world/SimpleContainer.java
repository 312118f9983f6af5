/* Stand-in for Minecraft's SimpleContainer. */
package net.minecraft.world;

import java.util.Arrays;
import net.minecraft.world.item.ItemStack;

public class SimpleContainer implements Container {
    private final ItemStack[] items;
    public SimpleContainer(int size) { items = new ItemStack[size]; Arrays.fill(items, ItemStack.EMPTY); }
    public int getContainerSize() { return items.length; }
    public ItemStack getItem(int slot) { return items[slot]; }
    /**
     * No count cap or change notice, unlike the game.
     */
    public void setItem(int slot, ItemStack stack) { items[slot] = stack; }
}
