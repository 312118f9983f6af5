/*
 * The market browser opened from the auction overlay. Tab Lokal lists the priced items captured
 * from the auction screen with MarketService's valuation; tab Global searches the backend's market
 * (GlobalMarketData, off when there is no backend or the global market is disabled) in the sort
 * named by CompanionFeaturesConfig.browseSort, which a button cycles and saves. Typing edits the
 * search. Each row can be watched or unwatched (WatchlistStore, keyed by fingerprint / market key)
 * and, for special items with a reporter, reported through ReportClassificationScreen. Zurück runs
 * onReturn (falls back to the source screen), Dashboard runs openDashboard.
 */
package dev.sydetor.ui;

import dev.sydetor.core.SydeTorClient;
import dev.sydetor.market.AuctionObserver;
import dev.sydetor.market.MarketService;
import dev.sydetor.remote.GlobalMarketData;
import dev.sydetor.remote.ReportDraft;
import dev.sydetor.remote.RemoteSyncService;
import dev.sydetor.special.CanonicalEventItemRepository;
import dev.sydetor.special.DiscoveredSpecialItemRegistry;
import dev.sydetor.watch.WatchlistStore;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;

/**
 * The Lokal rows are built once in the constructor. The Global rows and the filtered Lokal rows
 * are rebuilt on each draw() call, and in the Global tab every draw issues a fresh search to
 * GlobalMarketData.
 */
public final class AuctionScreen extends TextScreen {
    /** Report state of a special item as the backend knows it; null when never reported. */
    public interface ReportStates { String state(String specialItemId); }

    /**
     * key is what the watchlist stores, name is what the Lokal filter and the watchlist use, and
     * text is what is drawn. A null subject hides the report button.
     */
    private record Row(String key, String name, String text, ReportClassificationScreen.Subject subject) {}

    private final MarketService market;
    private final CanonicalEventItemRepository canonical;
    private final DiscoveredSpecialItemRegistry discovered;
    private final Runnable openDashboard;
    /**
     * Built once and not refreshed, so later changes to the market do not reach these rows.
     */
    private final List<Row> local;
    /**
     * These optional collaborators are set through the chained setters below. While reporter or
     * watchlist is null, its buttons are not drawn. configSaver defaults to a no-op.
     */
    private Function<ReportDraft, RemoteSyncService.ReportOutcome> reporter;
    private ReportStates reportStates;
    private WatchlistStore watchlist;
    private Runnable configSaver = () -> {};
    private Runnable onReturn;
    private boolean global;

    public AuctionScreen(MarketService market, String initialQuery, List<AuctionObserver.RawItem> captured,
                         CanonicalEventItemRepository canonical, DiscoveredSpecialItemRegistry discovered,
                         AbstractContainerScreen<?> source, Runnable openDashboard) {
        super("Markt-Browser", source);
        this.market = market; this.canonical = canonical; this.discovered = discovered; this.openDashboard = openDashboard;
        input = initialQuery == null ? "" : initialQuery;
        // Valued now, while the captured listings are still the visible ones.
        var visible = market.visible();
        // Items without a parsed price are dropped. Each kept item takes the first visible listing
        // with the same fingerprint and the same price as its valuation, and when none matches the
        // row shows no value, discount or deal.
        local = captured.stream().filter(i -> i.parsedPrice() != null).map(i -> {
            var listing = visible.stream().filter(l -> i.fingerprint().equals(l.itemSnapshot().fingerprint())
                    && i.parsedPrice().equals(l.price())).findFirst();
            // A report subject exists only for captured items that carry an event-item identity.
            var ev = i.eventItem();
            return new Row(i.fingerprint(), i.name(), AuctionLiveOverlay.describe(i.name(), i.parsedPrice(), i.quantity(),
                    listing.map(market::insight).orElse(null)),
                    ev == null ? null : subject(ev.specialItemId(), i.name(), i.itemId(), i.enchantments(), ev.condition().name()));
        }).toList();
    }

    public AuctionScreen reporter(Function<ReportDraft, RemoteSyncService.ReportOutcome> reporter) { this.reporter = reporter; return this; }
    public AuctionScreen reportStates(ReportStates reportStates) { this.reportStates = reportStates; return this; }
    public AuctionScreen watchlist(WatchlistStore watchlist) { this.watchlist = watchlist; return this; }
    public AuctionScreen configSaver(Runnable configSaver) { this.configSaver = configSaver; return this; }
    public AuctionScreen onReturn(Runnable onReturn) { this.onReturn = onReturn; return this; }

    /**
     * The provenance is resolved again for each subject. It is null when no canonical repository
     * was given.
     */
    private ReportClassificationScreen.Subject subject(String id, String name, String base, Map<String, Integer> ench, String condition) {
        return new ReportClassificationScreen.Subject(id, name, base, ench, condition,
                canonical == null ? null : canonical.resolve(id, base).provenance());
    }

    @Override void draw(PanelUi ui) {
        var features = market.features();
        ui.text(8, 6, "Markt-Browser · " + (discovered == null ? 0 : discovered.entries().size()) + " Spezialitems entdeckt", MixelTheme.CYAN);
        // ">" marks the active tab. button() returns the x after the drawn button, which places
        // the next one, and switching tabs resets the page.
        int x = ui.button(8, 18, (global ? "" : ">") + "Lokal", () -> { global = false; scroll = 0; });
        x = ui.button(x, 18, (global ? ">" : "") + "Global", () -> { global = true; scroll = 0; });
        if (global) ui.button(x, 18, "Sort: " + features.browseSort, () -> {
            var sorts = GlobalMarketData.Sort.values();
            // Steps to the next Sort constant, wrapping from the last back to the first, and saves
            // the config at once so the choice persists.
            features.browseSort = sorts[(GlobalMarketData.Sort.valueOf(features.browseSort).ordinal() + 1) % sorts.length].name();
            configSaver.run();
        });
        ui.text(8, 30, "Suche: " + input + "_", 0xFFFFFF);
        List<Row> rows = local;
        // q only filters the Lokal tab. The global search is sent the trimmed input as typed,
        // without lower-casing.
        String q = input.trim().toLowerCase(Locale.ROOT);
        if (global) {
            var client = SydeTorClient.instance();
            // No client instance or a disabled global market leaves data null, which shows
            // "Globaler Markt aus".
            var data = client == null || !features.globalMarketEnabled ? null : client.globalMarketData();
            var snap = data == null ? null : data.search(input.trim(), GlobalMarketData.Sort.valueOf(features.browseSort));
            // A snapshot that holds no value, for example one still loading or failed, shows its
            // state and an empty list.
            if (snap == null || !snap.state().hasValue() || snap.value() == null) {
                ui.text(8, 44, snap == null ? "Globaler Markt aus" : "Globaler Markt: " + snap.state(), 0xAAAAAA);
                rows = List.of();
            } else rows = snap.value().results().stream().map(h -> new Row(h.marketKey(), h.displayName(),
                    h.displayName() + " · " + h.activeListings() + " aktiv · Median " + PanelUi.money(h.median())
                            + " · ab " + PanelUi.money(h.lowestActive())
                            + (h.discountPercent() == null ? "" : " · " + Math.round(h.discountPercent()) + "%"),
                    h.specialItemId() == null ? null : subject(h.specialItemId(), h.displayName(), h.itemId(), h.enchantments(), h.condition()))).toList();
        } else rows = rows.stream().filter(r -> r.name.toLowerCase(Locale.ROOT).contains(q)).toList();
        // Rows per page come from the height below the header and above the bottom buttons, at
        // least 1: a height of 240 gives (240 - 72) / 12 = 14.
        int per = Math.max(1, (height - 72) / 12), y = 44;
        // The page starts at first(rows.size(), per) and ends at scroll + per or at the list's
        // end, whichever is smaller.
        for (var r : rows.subList(first(rows.size(), per), Math.min(rows.size(), scroll + per))) {
            ui.text(8, y, r.text, 0xDDDDDD);
            // Row buttons begin 130 pixels from the right edge. The watch button returns the x at
            // which the report button is placed.
            int bx = width - 130;
            // Each toggle is written out right away through saveIfDirty.
            if (watchlist != null) bx = watchlist.contains(r.key)
                    ? ui.button(bx, y, "-Watch", () -> { watchlist.remove(r.key); watchlist.saveIfDirty(); })
                    : ui.button(bx, y, "+Watch", () -> { watchlist.add(r.key, r.name, null); watchlist.saveIfDirty(); });
            if (reporter != null && r.subject != null) {
                String state = reportStates == null ? null : reportStates.state(r.subject.specialItemId());
                ui.button(bx, y, state == null ? "Melden" : "Gemeldet: " + state,
                        () -> minecraft.gui.setScreen(new ReportClassificationScreen(this, r.subject, reporter)));
            }
            y += 12;
        }
        x = ui.button(8, height - 16, "Zurück", this::onClose);
        ui.button(x, height - 16, "Dashboard", openDashboard);
    }

    /**
     * When onReturn is set it replaces the normal close, so the caller decides which screen
     * follows.
     */
    @Override public void onClose() { if (onReturn != null) onReturn.run(); else super.onClose(); }
}
