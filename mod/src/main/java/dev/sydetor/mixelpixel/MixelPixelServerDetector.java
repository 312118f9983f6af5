/* Tells whether the client is connected to MixelPixel, by the current server's host name. */
package dev.sydetor.mixelpixel;

import java.util.Locale;

import net.minecraft.client.Minecraft;

public final class MixelPixelServerDetector {
    private MixelPixelServerDetector() {}

    public static boolean connected(Minecraft client) {
        var server = client == null ? null : client.getCurrentServer();
        if (server == null || server.ip == null) return false;
        String host = server.ip.toLowerCase(Locale.ROOT).replaceFirst(":\\d+$", "").replaceFirst("\\.$", "");
        return host.equals("mixelpixel.net") || host.endsWith(".mixelpixel.net");
    }
}
