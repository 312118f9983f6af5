/* Stand-in for Fabric API's ScreenEvents: AFTER_INIT plus the per-screen after-render (afterExtract) event. */
package net.fabricmc.fabric.api.client.screen.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;

public final class ScreenEvents {
    public static final Event<AfterInit> AFTER_INIT = Event.of(l -> (c, s, w, h) -> l.forEach(x -> x.afterInit(c, s, w, h)));

    public static Event<AfterExtract> afterExtract(Screen screen) {
        return Event.of(screen, "afterExtract", l -> (s, g, x, y, d) -> l.forEach(h -> h.afterExtract(s, g, x, y, d)));
    }

    public interface AfterInit { void afterInit(Minecraft client, Screen screen, int scaledWidth, int scaledHeight); }
    public interface AfterExtract { void afterExtract(Screen screen, GuiGraphics graphics, int mouseX, int mouseY, float tickDelta); }
}
