/* Stand-in for Fabric API's ClientPlayConnectionEvents. */
package net.fabricmc.fabric.api.client.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;

public final class ClientPlayConnectionEvents {
    public static final Event<Join> JOIN = Event.of(l -> (h, s, c) -> l.forEach(x -> x.onPlayReady(h, s, c)));
    public static final Event<Disconnect> DISCONNECT = Event.of(l -> (h, c) -> l.forEach(x -> x.onPlayDisconnect(h, c)));
    public interface Join { void onPlayReady(ClientPacketListener handler, PacketSender sender, Minecraft client); }
    public interface Disconnect { void onPlayDisconnect(ClientPacketListener handler, Minecraft client); }
}
