/*
 * Sends a board command as the player: {key} placeholders are filled from the values, each value
 * checked by its validator (price, name) or, for other keys, refused when blank or holding spaces,
 * so a value can never add arguments to the command. Nothing is sent when a value is missing or
 * invalid, the command is blank, or there is no player.
 */
package dev.sydetor.board;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;

public final class BoardCommands {
    private static final Pattern PLACEHOLDER = Pattern.compile("\\{([a-z]+)}");
    private static final Pattern HOME = Pattern.compile("[A-Za-z0-9_-]{1,32}");

    private BoardCommands() {}

    public static boolean send(Minecraft client, String command, Map<String, String> values) {
        String filled = fill(command, values);
        if (filled == null || client.player == null) return false;
        client.player.connection.sendCommand(filled);
        return true;
    }

    /** The command with its placeholders filled and without a leading slash; null when it cannot be sent. */
    static String fill(String command, Map<String, String> values) {
        if (command == null || command.isBlank()) return null;
        var matcher = PLACEHOLDER.matcher(command.strip());
        var out = new StringBuilder();
        while (matcher.find()) {
            String key = matcher.group(1), value = values.get(key);
            if (value == null || check(key, value.strip()) != null) return null;
            matcher.appendReplacement(out, Matcher.quoteReplacement(value.strip()));
        }
        matcher.appendTail(out);
        return out.charAt(0) == '/' ? out.substring(1) : out.toString();
    }

    private static String check(String key, String value) {
        return switch (key) {
            case "price" -> price(value);
            case "name" -> homeName(value);
            default -> value.isEmpty() || value.chars().anyMatch(Character::isWhitespace) ? "Invalid value" : null;
        };
    }

    /** Null when value is a whole price above zero, else the message to show. */
    public static String price(String value) {
        String v = value.strip();
        if (v.isEmpty()) return "Enter a price";
        if (!v.matches("[0-9]{1,15}") || Long.parseLong(v) <= 0) return "The price must be a whole number above 0";
        return null;
    }

    /** Null when value is a usable home name (letters, digits, _ and -), else the message to show. */
    public static String homeName(String value) {
        String v = value.strip();
        if (v.isEmpty()) return "Enter a home name";
        if (!HOME.matcher(v).matches()) return "Use up to 32 letters, digits, _ or -";
        return null;
    }
}
