/* Stand-in for Minecraft's key input record. */
package net.minecraft.client.input;

public record KeyEvent(int key, int scancode, int modifiers) {}
