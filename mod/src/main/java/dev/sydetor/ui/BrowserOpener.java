/*
 * Opens a link in the system browser through the host platform.
 */
package dev.sydetor.ui;

import java.net.URI;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.util.Util;

public final class BrowserOpener {
    private BrowserOpener() {}

    /** parent is the screen the player stays on. */
    public static void open(Minecraft client, Screen parent, URI uri) { Util.getPlatform().openUri(uri); }
}
