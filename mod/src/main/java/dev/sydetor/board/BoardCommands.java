/*
 * Sends a board command as the player with its {key} placeholders filled. Values are checked (price,
 * name; other keys must be one word) so they cannot add arguments; nothing is sent when one is
 * missing or invalid, the command is blank or there is no player.
 */
package dev.sydetor.board;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;

public final class BoardCommands {
    private static final Pattern PLACEHOLDER = Pattern.compile("\\{([a-z]+)}");

    private BoardCommands() {}

    public static boolean send(Minecraft client, String command, Map<String, String> values) {
        String filled = fill(command, values);
        if (filled == null || client.player == null) return false;
        client.player.connection.sendCommand(filled);
        return true;
    }

    /** The command to send, without a leading slash; null when it cannot be sent. */
    static String fill(String command, Map<String, String> values) {
        if (command == null || command.isBlank()) return null;
        var matcher = PLACEHOLDER.matcher(command.strip());
        var out = new StringBuilder();
        while (matcher.find()) {
            String key = matcher.group(1), value = values.get(key);
            if (value == null || (switch (key) {
                case "price" -> price(value);
                case "name" -> homeName(value);
                default -> value.isBlank() || value.strip().contains(" ") ? "" : null;
            }) != null) return null;
            matcher.appendReplacement(out, Matcher.quoteReplacement(value.strip()));
        }
        matcher.appendTail(out);
        return out.charAt(0) == '/' ? out.substring(1) : out.toString();
    }

    /** Validators: null accepts the value, otherwise the message to show. */
    public static String price(String value) {
        if (value.isBlank()) return "Enter a price";
        return value.strip().matches("0*[1-9][0-9]{0,14}") ? null : "The price must be a whole number above 0";
    }

    public static String homeName(String value) {
        if (value.isBlank()) return "Enter a home name";
        return value.strip().matches("[A-Za-z0-9_-]{1,32}") ? null : "Use up to 32 letters, digits, _ or -";
    }
}
