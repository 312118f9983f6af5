/* Stand-in for the game window: a fake handle, a fixed GUI size and the keys the harness holds down. */
package com.mojang.blaze3d.platform;

import java.util.HashSet;
import java.util.Set;

public class Window {
    /** Stand-in only: GLFW key codes currently held (InputConstants.isKeyDown reads it). */
    public final Set<Integer> keysDown = new HashSet<>();
    public long handle() { return 1L; }
    public int getGuiScaledWidth() { return 480; }
    public int getGuiScaledHeight() { return 270; }
}
