/*
 * The local web dashboard: a JDK HttpServer on 127.0.0.1 (free port) serving plain HTML built from
 * the services it is handed: / (active session), /sessions (accounts, sessions, jobs), /market
 * (listings with valuation, deals), /items (special items), /canonical and /status (backend).
 * start starts the server once and returns its URI; close stops it.
 */
package dev.sydetor.web;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import dev.sydetor.core.CompanionContext;
import dev.sydetor.market.MarketModels;
import dev.sydetor.market.MarketService;
import dev.sydetor.persistence.JsonStorage;
import dev.sydetor.remote.RemoteSyncService;
import dev.sydetor.special.CanonicalEventItemRepository;
import dev.sydetor.special.DiscoveredSpecialItemRegistry;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.List;

import net.minecraft.client.Minecraft;
import org.slf4j.Logger;

public final class DashboardServer {
    /**
     * Times are shown to the minute in the system's default zone.
     */
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm").withZone(ZoneId.systemDefault());
    /**
     * page() puts these links at the top of every page.
     */
    private static final String NAV = "<p><a href=\"/\">Start</a> | <a href=\"/sessions\">Sitzungen</a> | <a href=\"/market\">Markt</a>"
            + " | <a href=\"/items\">Spezialitems</a> | <a href=\"/canonical\">Kanonische Daten</a> | <a href=\"/status\">Status</a></p>";
    private final CompanionContext context;
    private final Logger logger;
    private final MarketService market;
    private final DiscoveredSpecialItemRegistry discovered;
    private final CanonicalEventItemRepository canonicalEvents;
    private final RemoteSyncService remoteSync;
    /**
     * server is null while stopped; uri keeps the last address after close, and a later start
     * binds a new server with a new port.
     */
    private HttpServer server;
    private URI uri;

    /** client and storage are unused (caller's signature); remoteSync may be null. */
    public DashboardServer(CompanionContext context, Minecraft client, Logger logger, MarketService market,
                           DiscoveredSpecialItemRegistry discovered, CanonicalEventItemRepository canonicalEvents,
                           JsonStorage storage, RemoteSyncService remoteSync) {
        this.context = context; this.logger = logger; this.market = market; this.discovered = discovered;
        this.canonicalEvents = canonicalEvents; this.remoteSync = remoteSync;
    }

    /**
     * Synchronised with close, so concurrent calls create at most one server.
     */
    public synchronized URI start() throws IOException {
        if (server != null) return uri;
        // Port 0 lets the system pick a free port, bound to loopback only; a backlog of 0 asks for
        // the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // One root context receives every path; handle matches exact paths, so "/market/" gets the
        // 404 page.
        server.createContext("/", this::handle);
        // No executor is set, so requests are served on the server's own thread rather than the
        // game thread, which explains the catch in handle.
        server.start();
        // The port is read only after binding, because the system chose it.
        uri = URI.create("http://127.0.0.1:" + server.getAddress().getPort() + "/");
        logger.info("Dashboard serving at {}", uri);
        return uri;
    }

    public synchronized void close() {
        // stop(0) does not wait for open exchanges to finish.
        if (server != null) server.stop(0);
        server = null;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String html;
        try {
            // getPath leaves out the query string, so "/market?x=1" still shows the market.
            html = switch (exchange.getRequestURI().getPath()) {
                case "/" -> index();
                case "/sessions" -> sessions();
                case "/market" -> market();
                case "/items" -> items();
                case "/canonical" -> canonical();
                case "/status" -> status();
                default -> null;
            };
        } catch (RuntimeException e) { // e.g. the game thread changed a list while it was read
            // The error page still goes out with status 200, because html is no longer null.
            html = page("Fehler", esc(e.toString()));
        }
        // A null html marks an unknown path and selects the 404 page.
        byte[] body = (html == null ? page("Nicht gefunden", "") : html).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        // The body is encoded before the headers, so its exact byte length can be sent; closing
        // the response stream finishes the exchange.
        exchange.sendResponseHeaders(html == null ? 404 : 200, body.length);
        try (var out = exchange.getResponseBody()) { out.write(body); }
    }

    private String index() {
        // With no active account the page says "keine".
        var active = context.sessions.activeAccount();
        return page("Mixel Companion", "<p>Aktive Sitzung: " + (active == null ? "keine" : esc(active.name())) + "</p>");
    }

    private String sessions() {
        // Each session becomes a single-cell row, shown through its String.valueOf text.
        var body = new StringBuilder("<h2>Sitzungen</h2>").append(table(context.sessions.history().stream()
                .map(s -> new Object[]{s}).toList(), "Sitzung"));
        // One jobs table per account, built from the values of that account's job map.
        for (var a : context.accounts.values()) body.append("<h2>Jobs: ").append(esc(a.name())).append("</h2>")
                .append(table(context.tracker.jobs(a).values().stream().map(j -> new Object[]{j}).toList(), "Job"));
        return page("Sitzungen", body.toString());
    }

    private String market() {
        // Each deal becomes six cells in the order of the headers passed to table below.
        var deals = market.deals().stream().map(d -> new Object[]{name(d.listing()), d.listing().price(), d.listing().seller(),
                d.insight().perItemValue(), d.insight().discountPercent(), time(d.foundAt())}).toList();
        return page("Markt", "<h2>Sichtbare Angebote</h2>" + listings(market.visible()) + "<h2>Deals</h2>"
                + table(deals, "Item", "Preis", "Verkäufer", "Wert/Stück", "Rabatt %", "Gefunden")
                + "<h2>Bekannte Angebote</h2>" + listings(market.observations()));
    }

    private String listings(List<MarketModels.AuctionListing> listings) {
        return table(listings.stream().map(l -> {
            // Listings without an insight get empty value and discount cells, since table prints
            // null as nothing.
            var insight = market.insight(l);
            return new Object[]{name(l), l.quantity(), l.price(), l.seller(), insight == null ? null : insight.perItemValue(),
                    insight == null ? null : insight.discountPercent(), time(l.observedAt())};
        }).toList(), "Item", "Menge", "Preis", "Verkäufer", "Wert/Stück", "Rabatt %", "Gesehen");
    }

    private String items() {
        return page("Spezialitems", table(discovered.entries().stream().map(e -> new Object[]{e.specialItemId(), e.displayName(),
                e.baseItem(), e.enchantments(), e.sources().size(), time(e.firstSeen()), time(e.lastSeen())}).toList(),
                "ID", "Name", "Basis", "Verzauberungen", "Quellen", "Erstmals", "Zuletzt"));
    }

    private String canonical() {
        return page("Kanonische Daten", table(canonicalEvents.all().stream().map(r -> new Object[]{r.specialItemId(), r.baseItem(),
                r.enchantments(), r.buggedVariants(), r.provenance().summary()}).toList(),
                "ID", "Basis", "Verzauberungen", "Fehlvarianten", "Herkunft"));
    }

    private String status() {
        // Without a backend the page shows a fixed note instead of the status text.
        return page("Status", "<p>" + (remoteSync == null ? "Kein Backend konfiguriert." : esc(String.valueOf(remoteSync.status()))) + "</p>");
    }

    private static String name(MarketModels.AuctionListing l) {
        // Listings without an item snapshot fall back to the screen title.
        return l.itemSnapshot() == null ? l.screenTitle() : l.itemSnapshot().plainName();
    }

    private static String time(long epochMillis) { return TIME.format(Instant.ofEpochMilli(epochMillis)); }

    private static String page(String title, String body) {
        // The title is escaped once for the tab title and once for the heading.
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body>"
                + NAV + "<h1>" + esc(title) + "</h1>" + body + "</body></html>";
    }

    /** Cells are HTML-escaped, decimals rounded to one place. */
    private static String table(List<Object[]> rows, String... head) {
        // An empty row list gives a placeholder paragraph and no header row.
        if (rows.isEmpty()) return "<p>Keine Daten.</p>";
        var html = new StringBuilder("<table border=\"1\"><tr>");
        for (var h : head) html.append("<th>").append(esc(h)).append("</th>");
        for (var row : rows) {
            // Each row begins by closing the previous tr, the header row's for the first one; the
            // final append closes the last row.
            html.append("</tr><tr>");
            // Only Double cells are rounded, so 12.345 prints 12.3; the format uses the default
            // locale, so the decimal separator follows that locale.
            for (var cell : row) html.append("<td>").append(esc(cell == null ? "" : cell instanceof Double d
                    ? String.format("%.1f", d) : String.valueOf(cell))).append("</td>");
        }
        return html.append("</tr></table>").toString();
    }

    /**
     * & is replaced first, so the entities added by the later replacements are not escaped a
     * second time.
     */
    private static String esc(String text) { return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"); }
}
