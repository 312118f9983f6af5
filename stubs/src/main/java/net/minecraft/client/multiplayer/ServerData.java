/* Stand-in for Minecraft's ServerData (the current server's address; the name is not kept). */
package net.minecraft.client.multiplayer;

public class ServerData {
    public String ip;
    public ServerData(String name, String ip) { this.ip = ip; }
}
