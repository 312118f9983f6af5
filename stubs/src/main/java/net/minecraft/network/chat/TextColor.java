/* Stand-in for Minecraft's TextColor: an RGB value. */
package net.minecraft.network.chat;

public record TextColor(int getValue) {}
