/*
 * The HUD: elements at places saved in hud.json, each drawing its newest lines for 20 s.
 * routeMessage gives a message to each element whose pattern it matches (an element takes player
 * chat or game messages) and returns false when one of them hides it from the chat. DealHud feeds
 * the deals element through post. Lines are session data.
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

    public static final class Element {
        public String id, label, pattern; // pattern null: takes no messages
        public int x, y;
        public boolean chat, hideInChat;
        transient LinkedList<Line> lines = new LinkedList<>();

        Element() {}
        Element(String id, String label, int y, String pattern) { this.id = id; this.label = label; x = 4; this.y = y; this.pattern = pattern; }

        public List<String> lines(long now) { return lines.stream().filter(l -> now - l.at < 20_000).map(Line::text).toList(); }
    }

    record Line(String text, long at) {}

    private static final class Layout { List<Element> elements; }

    private final JsonStorage storage;
    private final List<Element> elements = new ArrayList<>();

    public HudManager(JsonStorage storage) {
        this.storage = storage;
        var saved = storage.load("hud.json", Layout.class, Layout::new).elements;
        for (var element : List.of(new Element(DEALS, "Deals", 40, null),
                new Element("auction", "Auktionshaus", 100, "(?i)auktion|auction"),
                new Element("jobs", "Jobs", 150, "(?i)\\bjob\\b|level ?up")))
            elements.add(saved == null ? element : saved.stream().filter(e -> element.id.equals(e.id)).findFirst().orElse(element));
        HudElementRegistry.addLast(Identifier.fromNamespaceAndPath("sydetor", "hud"), (graphics, tick) -> render(graphics, System.currentTimeMillis()));
    }

    public List<Element> elements() { return elements; }

    public Element element(String id) { return elements.stream().filter(e -> e.id.equals(id)).findFirst().orElse(null); }

    public boolean routeMessage(Component message, boolean chat, long now) {
        String text = message.getString();
        boolean show = true;
        for (var e : elements)
            if (e.pattern != null && e.chat == chat && Pattern.compile(e.pattern).matcher(text).find()) { add(e, text, now); show &= !e.hideInChat; }
        return show;
    }

    /** An equal line already showing moves to the top with the new time. */
    public void post(String id, String text, long now) { add(element(id), text, now); }

    private static void add(Element e, String text, long now) {
        e.lines.removeIf(l -> l.text.equals(text));
        e.lines.addFirst(new Line(text, now));
        if (e.lines.size() > 4) e.lines.removeLast();
    }

    public void move(Element e, int x, int y) { e.x = Math.max(0, x); e.y = Math.max(0, y); }

    public void save() {
        var layout = new Layout();
        layout.elements = elements;
        storage.save("hud.json", storage.encode(layout));
    }

    public void clearSession() { elements.forEach(e -> e.lines.clear()); }

    void render(GuiGraphics g, long now) {
        for (var e : elements) {
            int y = e.y;
            for (var line : e.lines(now)) { g.drawString(Minecraft.getInstance().font, line, e.x, y, 0xFFFFFFFF, true); y += 10; }
        }
    }
}
