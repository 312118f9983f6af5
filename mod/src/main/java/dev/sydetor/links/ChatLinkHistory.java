/* The most recent links seen in chat, newest first, kept in chat-links.json. */
package dev.sydetor.links;

import dev.sydetor.persistence.JsonStorage;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public final class ChatLinkHistory {
    private static final String FILE = "chat-links.json";
    /**
     * A link runs until whitespace, a quote or an angle bracket.
     */
    private static final Pattern LINK = Pattern.compile("https?://[^\\s\"'<>]+", Pattern.CASE_INSENSITIVE);
    private final JsonStorage storage;
    private final Saved saved;

    public record Link(String url, String message, long seenAt) {}

    public static final class Saved { public List<Link> links = new ArrayList<>(); }

    public ChatLinkHistory(JsonStorage storage) {
        this.storage = storage;
        saved = storage.load(FILE, Saved.class, Saved::new);
        // A file whose links field is null would otherwise break the calls that add and trim
        // entries.
        if (saved.links == null) saved.links = new ArrayList<>();
    }

    public List<Link> links() { return List.copyOf(saved.links); }

    public void observe(String message, int max) {
        var matcher = LINK.matcher(message);
        boolean found = false;
        while (matcher.find()) {
            // Trailing sentence punctuation and closing brackets are stripped. A link that ends a
            // sentence with ")." loses both characters.
            String url = matcher.group().replaceAll("[.,;:!?)]+$", "");
            // A link seen again moves to the front, with this message and the current time.
            saved.links.removeIf(link -> link.url().equals(url));
            saved.links.addFirst(new Link(url, message, System.currentTimeMillis()));
            found = true;
        }
        // Messages without links leave the list and the file untouched.
        if (!found) return;
        while (saved.links.size() > max) saved.links.removeLast();
        // Writes once per message, after all its links are added.
        storage.save(FILE, storage.encode(saved));
    }
}
