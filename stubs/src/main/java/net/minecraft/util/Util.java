/* Stand-in for Minecraft's Util: opening a URI only records it. */
package net.minecraft.util;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

public final class Util {
    /** Stand-in only: every URI the mod asked the platform to open. */
    public static final List<URI> OPENED = new ArrayList<>();

    public static OS getPlatform() { return OS.STAND_IN; }

    public enum OS {
        STAND_IN;
        public void openUri(URI uri) { OPENED.add(uri); }
    }
}
