/* Stand-in for the client player: system messages go to the chat box, commands to the connection. */
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    public final ClientPacketListener connection;
    private final Minecraft minecraft;

    public LocalPlayer(Minecraft minecraft, ClientPacketListener connection) { this.minecraft = minecraft; this.connection = connection; }

    public void sendSystemMessage(Component message) { minecraft.gui.getChat().addMessage(message); }
}
