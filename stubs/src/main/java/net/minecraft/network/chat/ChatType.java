/* Stand-in for Minecraft's ChatType: only the bound form that decorates a player's message as "<name> text". */
package net.minecraft.network.chat;

public final class ChatType {
    public record Bound(Component name) {
        public Component decorate(Component content) { return Component.literal("<" + name.getString() + "> ").append(content); }
    }
}
