/*
 * Announces watched items in chat. onListing checks each captured listing, tick checks the global
 * market's active listings of every watched key at most every 30 s. A listing matches when its key
 * is watched and its price per item is at most the entry's maxPrice (when set). Each listing is
 * announced once, one key at most once per watchCooldownMillis, nothing while notifyWatchlist is off.
 */
package dev.sydetor.watch;

import dev.sydetor.core.CompanionFeaturesConfig;
import dev.sydetor.market.MarketModels;
import dev.sydetor.remote.GlobalMarketData;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Supplier;

public final class WatchlistService {
    private final WatchlistStore store;
    private final CompanionFeaturesConfig config;
    private final Supplier<GlobalMarketData> global;
    private final Consumer<String> chatNotice;
    private final Set<String> announced = new HashSet<>();
    private final Map<String, Long> lastNotice = new HashMap<>();
    private long lastGlobalCheck = -30_000;

    public WatchlistService(WatchlistStore store, CompanionFeaturesConfig config, Supplier<GlobalMarketData> global,
                            Consumer<String> chatNotice) {
        this.store = store; this.config = config; this.global = global; this.chatNotice = chatNotice;
    }

    /** discountPercent is the listing's discount against its value, or null. */
    public void onListing(MarketModels.AuctionListing listing, Double discountPercent) {
        if (listing.itemSnapshot() != null && listing.price() != null)
            check(listing.itemSnapshot().fingerprint(), listing.uniqueObservedId(), listing.price(), listing.quantity(),
                    discountPercent, System.currentTimeMillis());
    }

    public void tick(long now) {
        if (now - lastGlobalCheck < 30_000) return;
        lastGlobalCheck = now;
        var data = global.get();
        if (data == null || !config.notifyWatchlist) return;
        for (var entry : store.entries()) {
            var snapshot = data.listings(entry.marketKey());
            if (snapshot == null || !snapshot.state().hasValue() || snapshot.value().listings() == null) continue;
            for (var l : snapshot.value().listings()) check(entry.marketKey(), "global|" + l.id(), l.price(), l.quantity(),
                    l.valuation() == null ? null : l.valuation().discountPercent(), now);
        }
    }

    private void check(String key, String listingId, long price, int quantity, Double discount, long now) {
        var entry = config.notifyWatchlist ? store.find(key) : null;
        double perItem = price / (double) Math.max(1, quantity);
        if (entry == null || announced.contains(listingId) || entry.maxPrice() != null && perItem > entry.maxPrice()) return;
        // Inside the key's cooldown the listing stays unannounced, so it may come up later.
        var last = lastNotice.get(key);
        if (last != null && now - last < config.watchCooldownMillis) return;
        announced.add(listingId);
        lastNotice.put(key, now);
        chatNotice.accept(String.format(Locale.ROOT, "Watchlist: %s für %,d (%,.0f pro Stück)%s", entry.displayName(),
                price, perItem, discount == null ? "" : String.format(Locale.ROOT, " · %.0f%% unter Wert", discount)));
    }
}
