/* Stand-in for a signed player chat message (only its text). */
package net.minecraft.network.chat;

public record PlayerChatMessage(String signedBody) {}
