/* Stand-in for the client's play connection: records the commands it would send. */
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

public class ClientPacketListener {
    /** Stand-in only: what was sent, commands without the leading slash. */
    public final List<String> sentCommands = new ArrayList<>();
    public void sendCommand(String command) { sentCommands.add(command); }
}
