/* Stand-in for Fabric API's ScreenMouseEvents (the per-screen allow events). */
package net.fabricmc.fabric.api.client.screen.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;

public final class ScreenMouseEvents {
    public static Event<AllowMouseClick> allowMouseClick(Screen screen) {
        return Event.of(screen, "click", l -> (s, e) -> l.stream().allMatch(h -> h.allowMouseClick(s, e)));
    }
    public static Event<AllowMouseRelease> allowMouseRelease(Screen screen) {
        return Event.of(screen, "release", l -> (s, e) -> l.stream().allMatch(h -> h.allowMouseRelease(s, e)));
    }
    public static Event<AllowMouseDrag> allowMouseDrag(Screen screen) {
        return Event.of(screen, "drag", l -> (s, e, x, y) -> l.stream().allMatch(h -> h.allowMouseDrag(s, e, x, y)));
    }
    public static Event<AllowMouseScroll> allowMouseScroll(Screen screen) {
        return Event.of(screen, "scroll", l -> (s, x, y, h, v) -> l.stream().allMatch(c -> c.allowMouseScroll(s, x, y, h, v)));
    }

    public interface AllowMouseClick { boolean allowMouseClick(Screen screen, MouseButtonEvent event); }
    public interface AllowMouseRelease { boolean allowMouseRelease(Screen screen, MouseButtonEvent event); }
    public interface AllowMouseDrag { boolean allowMouseDrag(Screen screen, MouseButtonEvent event, double deltaX, double deltaY); }
    public interface AllowMouseScroll {
        boolean allowMouseScroll(Screen screen, double mouseX, double mouseY, double horizontalAmount, double verticalAmount);
    }
}
