/* Stand-in for Minecraft's DeltaTracker (frame timing); nothing is read from it. */
package net.minecraft.client;

public interface DeltaTracker {}
