/* Stand-in for Minecraft's mouse button record. */
package net.minecraft.client.input;

public record MouseButtonInfo(int button, int modifiers) {}
