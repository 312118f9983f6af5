/*
 * The companion's HUD: elements at saved places (hud.json), each showing its latest lines for a
 * while. routeMessage hands a chat or game message to every element whose pattern matches it (an
 * element takes either player chat or game messages) and returns false when one of them hides its
 * messages from the chat. The deal element is fed by DealHud through post. Lines are session data.
 */
package dev.sydetor.hud;

import dev.sydetor.persistence.JsonStorage;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Pattern;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public final class HudManager {
    public static final String DEALS = "deals";
    static final int MAX_LINES = 4;

    public static final class Element {
        public String id;
        public String label;
        public int x, y;
        public boolean enabled = true;
        /** Regex searched in the message text; null takes no messages. */
        public String pattern;
        /** Takes player chat when true, game messages otherwise. */
        public boolean chat;
        public boolean hideInChat;
        public int seconds = 20;
        transient Pattern compiled;
        transient LinkedList<Line> lines = new LinkedList<>();

        /** For Gson, so the field defaults apply to values missing from the file. */
        Element() {}

        Element(String id, String label, int x, int y, String pattern, boolean chat, int seconds) {
            this.id = id; this.label = label; this.x = x; this.y = y; this.pattern = pattern; this.chat = chat; this.seconds = seconds;
        }

        boolean takes(String text, boolean fromChat) {
            if (!enabled || pattern == null || chat != fromChat) return false;
            if (compiled == null) compiled = Pattern.compile(pattern);
            return compiled.matcher(text).find();
        }

        /** The lines still showing at now, newest first. */
        public List<String> lines(long now) {
            return lines.stream().filter(l -> now - l.at < seconds * 1000L).map(Line::text).toList();
        }
    }

    record Line(String text, long at) {}

    private static final class Layout {
        List<Element> elements = defaults();
    }

    private final JsonStorage storage;
    private final List<Element> elements;

    public HudManager(JsonStorage storage) {
        this.storage = storage;
        var loaded = storage.load("hud.json", Layout.class, Layout::new).elements;
        elements = new ArrayList<>();
        // Saved elements keep their place and settings; defaults missing from the file are added.
        for (var element : defaults()) {
            var saved = loaded == null ? null : loaded.stream().filter(e -> e != null && element.id.equals(e.id)).findFirst().orElse(null);
            if (saved != null && saved.label == null) saved.label = element.label;
            elements.add(saved == null ? element : saved);
        }
        HudElementRegistry.addLast(Identifier.fromNamespaceAndPath("sydetor", "hud"),
                (graphics, tick) -> render(graphics, System.currentTimeMillis()));
    }

    static List<Element> defaults() {
        return new ArrayList<>(List.of(
                new Element(DEALS, "Deals", 4, 40, null, false, 30),
                new Element("auction", "Auktionshaus", 4, 100, "(?i)auktion|auction|verkauft|gekauft", false, 20),
                new Element("jobs", "Jobs", 4, 150, "(?i)\\bjob\\b|level ?up|aufgestiegen", false, 20),
                new Element("private", "Privat", 4, 200, "(?i)fl\u00fcstert|whispers|\\[.+ -> .+]", true, 20)));
    }

    public List<Element> elements() { return elements; }

    public Element element(String id) { return elements.stream().filter(e -> e.id.equals(id)).findFirst().orElse(null); }

    /** Puts message on the elements that take it; false when the chat should not show it. */
    public boolean routeMessage(Component message, boolean chat, long now) {
        String text = message.getString();
        boolean show = true;
        for (var element : elements)
            if (element.takes(text, chat)) { add(element, text, now); show &= !element.hideInChat; }
        return show;
    }

    /** Shows text on the element id; an equal line already there moves up with the new time. */
    public void post(String id, String text, long now) {
        var element = element(id);
        if (element != null && element.enabled) add(element, text, now);
    }

    private static void add(Element element, String text, long now) {
        element.lines.removeIf(l -> l.text.equals(text));
        element.lines.addFirst(new Line(text, now));
        while (element.lines.size() > MAX_LINES) element.lines.removeLast();
    }

    public void move(Element element, int x, int y) { element.x = Math.max(0, x); element.y = Math.max(0, y); }

    public void save() {
        var layout = new Layout();
        layout.elements = elements;
        storage.save("hud.json", storage.encode(layout));
    }

    public void clearSession() { for (var element : elements) element.lines.clear(); }

    void render(GuiGraphics graphics, long now) {
        var font = Minecraft.getInstance().font;
        for (var element : elements) {
            if (!element.enabled) continue;
            int y = element.y;
            for (var line : element.lines(now)) { graphics.drawString(font, line, element.x, y, 0xFFFFFFFF, true); y += 10; }
        }
    }
}
