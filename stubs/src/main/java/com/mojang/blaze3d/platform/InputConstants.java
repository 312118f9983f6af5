/* Stand-in for Minecraft's InputConstants: key types, keys by name ("key.keyboard.l", "key.mouse.0"), key state. */
package com.mojang.blaze3d.platform;

public class InputConstants {
    public static final Key UNKNOWN = new Key(Type.KEYSYM, -1);

    public enum Type {
        KEYSYM("key.keyboard."), SCANCODE("scancode."), MOUSE("key.mouse.");
        final String prefix;
        Type(String prefix) { this.prefix = prefix; }
        public Key getOrCreate(int code) { return code == -1 ? UNKNOWN : new Key(this, code); }
    }

    public record Key(Type getType, int getValue) {
        public String getName() {
            return getType.prefix + (getValue == -1 ? "unknown" : getType == Type.KEYSYM && getValue >= 'A' && getValue <= 'Z'
                    ? String.valueOf((char) Character.toLowerCase(getValue)) : String.valueOf(getValue));
        }
    }

    public static Key getKey(String name) {
        for (var type : Type.values()) if (name.startsWith(type.prefix)) {
            String rest = name.substring(type.prefix.length());
            if (rest.equals("unknown")) return UNKNOWN;
            return type.getOrCreate(rest.length() == 1 && Character.isLetter(rest.charAt(0))
                    ? Character.toUpperCase(rest.charAt(0)) : Integer.parseInt(rest));
        }
        throw new IllegalArgumentException("Unknown key name: " + name);
    }

    /**
     * Reads the set of keys the harness holds in Window.keysDown; the game's InputConstants asks
     * GLFW for the key state of the window handle instead.
     */
    public static boolean isKeyDown(Window window, int key) { return window.keysDown.contains(key); }
}
