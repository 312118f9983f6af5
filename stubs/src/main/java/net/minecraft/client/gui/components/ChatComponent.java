/* Stand-in for Minecraft's chat box: keeps every added line. */
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;

public class ChatComponent {
    /** Stand-in only: the lines shown, oldest first. */
    public final List<Component> messages = new ArrayList<>();
    public void addMessage(Component message) { messages.add(message); }
}
