/*
 * Mixin accessor applied to every container screen: exposes the protected hovered slot, which the auction debug log
 * and the item debugger key read. Listed in sydetor.mixins.json.
 */
package dev.sydetor.mixin;

import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.world.inventory.Slot;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(AbstractContainerScreen.class)
public interface AuctionScreenAccessor {
    @Accessor("hoveredSlot")
    Slot sydetor$getHoveredSlot();
}
