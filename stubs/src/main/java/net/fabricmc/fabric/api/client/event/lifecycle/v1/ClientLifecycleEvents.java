/* Stand-in for Fabric API's ClientLifecycleEvents. */
package net.fabricmc.fabric.api.client.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.Minecraft;

public final class ClientLifecycleEvents {
    /**
     * Event.resetAll clears these handlers, which Fabric API offers no way to do.
     */
    public static final Event<ClientStarted> CLIENT_STARTED = Event.of(l -> c -> l.forEach(h -> h.onClientStarted(c)));
    public static final Event<ClientStopping> CLIENT_STOPPING = Event.of(l -> c -> l.forEach(h -> h.onClientStopping(c)));
    public interface ClientStarted { void onClientStarted(Minecraft client); }
    public interface ClientStopping { void onClientStopping(Minecraft client); }
}
