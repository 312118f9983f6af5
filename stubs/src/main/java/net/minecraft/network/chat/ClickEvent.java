/* Stand-in for Minecraft's ClickEvent (the actions the mod uses). */
package net.minecraft.network.chat;

import java.net.URI;

public interface ClickEvent {
    record OpenUrl(URI uri) implements ClickEvent {}
    record RunCommand(String command) implements ClickEvent {}
}
