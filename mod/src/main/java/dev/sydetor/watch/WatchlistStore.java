/*
 * The watched market items, kept in watchlist.json through JsonStorage. Each entry names a market
 * key (the listing's ItemSnapshot.fingerprint()) and an optional maximum price per item. Changes
 * mark the store dirty; saveIfDirty writes the file only then.
 */
package dev.sydetor.watch;

import dev.sydetor.persistence.JsonStorage;

import java.util.ArrayList;
import java.util.List;

public final class WatchlistStore {
    private static final String FILE = "watchlist.json";

    /** maxPrice is per item and null for no price limit. */
    public record Entry(String marketKey, String displayName, Long maxPrice, long addedAt) {}

    private static final class Data { List<Entry> entries = new ArrayList<>(); }

    private final JsonStorage storage;
    private final Data data;
    private boolean dirty;

    public WatchlistStore(JsonStorage storage) {
        this.storage = storage;
        data = storage.load(FILE, Data.class, Data::new);
        if (data.entries == null) data.entries = new ArrayList<>();
    }

    public List<Entry> entries() { return List.copyOf(data.entries); }

    public boolean contains(String marketKey) { return find(marketKey) != null; }

    Entry find(String marketKey) {
        for (var e : data.entries) if (e.marketKey().equals(marketKey)) return e;
        return null;
    }

    /** Adding a watched key again replaces its name and price limit. */
    public void add(String marketKey, String displayName, Long maxPrice) {
        remove(marketKey);
        data.entries.add(new Entry(marketKey, displayName, maxPrice, System.currentTimeMillis()));
        dirty = true;
    }

    public void remove(String marketKey) { dirty |= data.entries.removeIf(e -> e.marketKey().equals(marketKey)); }

    public void saveIfDirty() {
        if (!dirty) return;
        storage.save(FILE, storage.encode(data));
        dirty = false;
    }
}
