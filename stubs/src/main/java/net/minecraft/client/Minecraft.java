/* Stand-in for the Minecraft client singleton: only the fields and methods the mod calls, plus reset() for the harness. */
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.player.LocalPlayer;

public class Minecraft {
    private static Minecraft instance;
    public final Gui gui = new Gui(this);
    public final KeyboardHandler keyboardHandler = new KeyboardHandler();
    public final Font font = new Font();
    public final Options options = new Options();
    public LocalPlayer player;
    public ClientLevel level;
    private final User user;
    private final Window window = new Window();
    private ServerData currentServer;

    private Minecraft(User user) { this.user = user; }

    public static Minecraft getInstance() { return instance; }
    /** Stand-in only: replaces the singleton with a fresh client for the given user. */
    public static Minecraft reset(User user) { return instance = new Minecraft(user); }

    public User getUser() { return user; }
    public Window getWindow() { return window; }
    public ServerData getCurrentServer() { return currentServer; }
    /** Stand-in only: set on join, cleared on disconnect. */
    public void setCurrentServer(ServerData server) { currentServer = server; }
}
