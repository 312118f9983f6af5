/* Stand-in for Fabric API's ScreenKeyboardEvents (the per-screen allow/before events). */
package net.fabricmc.fabric.api.client.screen.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;

public final class ScreenKeyboardEvents {
    public static Event<AllowKeyPress> allowKeyPress(Screen screen) {
        return Event.of(screen, "allowPress", l -> (s, e) -> l.stream().allMatch(h -> h.allowKeyPress(s, e)));
    }
    public static Event<BeforeKeyPress> beforeKeyPress(Screen screen) {
        return Event.of(screen, "beforePress", l -> (s, e) -> l.forEach(h -> h.beforeKeyPress(s, e)));
    }
    public static Event<BeforeKeyRelease> beforeKeyRelease(Screen screen) {
        return Event.of(screen, "beforeRelease", l -> (s, e) -> l.forEach(h -> h.beforeKeyRelease(s, e)));
    }
    public static Event<AllowCharType> allowCharType(Screen screen) {
        return Event.of(screen, "allowChar", l -> (s, e) -> l.stream().allMatch(h -> h.allowCharType(s, e)));
    }

    public interface AllowKeyPress { boolean allowKeyPress(Screen screen, KeyEvent event); }
    public interface BeforeKeyPress { void beforeKeyPress(Screen screen, KeyEvent event); }
    public interface BeforeKeyRelease { void beforeKeyRelease(Screen screen, KeyEvent event); }
    public interface AllowCharType { boolean allowCharType(Screen screen, CharacterEvent event); }
}
