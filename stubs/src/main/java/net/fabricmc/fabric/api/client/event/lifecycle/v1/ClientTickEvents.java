/* Stand-in for Fabric API's ClientTickEvents. */
package net.fabricmc.fabric.api.client.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.Minecraft;

public final class ClientTickEvents {
    public static final Event<EndTick> END_CLIENT_TICK = Event.of(l -> c -> l.forEach(h -> h.onEndTick(c)));
    public interface EndTick { void onEndTick(Minecraft client); }
}
