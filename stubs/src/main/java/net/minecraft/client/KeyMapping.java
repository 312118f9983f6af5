/* Stand-in for Minecraft's KeyMapping: click counting and down state driven by the stand-in keyboard. */
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.resources.Identifier;

public class KeyMapping {
    private static final List<KeyMapping> ALL = new ArrayList<>();
    private final InputConstants.Key key;
    private boolean down;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int keyCode, Category category) {
        this.key = type.getOrCreate(keyCode); ALL.add(this);
    }

    public boolean consumeClick() { if (clickCount == 0) return false; clickCount--; return true; }
    public boolean isDown() { return down; }
    public boolean isUnbound() { return key.equals(InputConstants.UNKNOWN); }
    public String saveString() { return key.getName(); }
    public boolean matches(KeyEvent event) {
        return key.getType() == InputConstants.Type.KEYSYM && key.getValue() == event.key();
    }

    /** Counts a press on every mapping bound to key (no screen open). */
    public static void click(InputConstants.Key key) { for (var m : ALL) if (m.key.equals(key)) m.clickCount++; }
    public static void set(InputConstants.Key key, boolean down) { for (var m : ALL) if (m.key.equals(key)) m.down = down; }
    /** Stand-in only: forgets all mappings (Host.start). */
    public static void resetAll() { ALL.clear(); }

    public record Category(Identifier id) {
        public static Category register(Identifier id) { return new Category(id); }
    }
}
