/* The market history: every listing observed (once per observation id) and the sales inferred, in market-history.json. */
package dev.sydetor.market;

import dev.sydetor.persistence.JsonStorage;
import dev.sydetor.special.CanonicalEventItemRepository;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;

/**
 * Holds the whole history in memory in one Saved object. add and addSale change only that memory,
 * so nothing reaches market-history.json until save() is called.
 */
public final class JsonMarketRepository {
    private static final String FILE = "market-history.json";
    private final JsonStorage storage;
    private final Saved saved;

    /**
     * Saved is the exact JSON shape of the file: its field names are the keys Gson reads and
     * writes.
     */
    static final class Saved { List<MarketModels.AuctionListing> listings = new ArrayList<>(); List<MarketModels.Sale> sales = new ArrayList<>(); }

    public JsonMarketRepository(Path dir, Logger logger, CanonicalEventItemRepository canonicalEvents) {
        storage = new JsonStorage(dir, logger);
        // A missing or unreadable file gives a fresh, empty Saved, so a damaged history starts
        // over empty.
        saved = storage.load(FILE, Saved.class, Saved::new);
        // A file that stores null for a list would leave the field null, so both lists are
        // replaced with empty ones before any add can use them.
        if (saved.listings == null) saved.listings = new ArrayList<>();
        if (saved.sales == null) saved.sales = new ArrayList<>();
    }

    /**
     * Returns an unmodifiable copy, so callers cannot change the stored history through it.
     */
    public List<MarketModels.AuctionListing> listings() { return List.copyOf(saved.listings); }

    public List<MarketModels.Sale> sales() { return List.copyOf(saved.sales); }

    /** False when a listing with this observation id is already known. */
    public boolean add(MarketModels.AuctionListing listing) {
        // Scans every stored listing, so the cost grows with the history. A repeated observation
        // id changes nothing and returns false.
        if (saved.listings.stream().anyMatch(known -> known.uniqueObservedId().equals(listing.uniqueObservedId()))) return false;
        return saved.listings.add(listing);
    }

    /**
     * Sales are appended without any duplicate check.
     */
    public void addSale(MarketModels.Sale sale) { saved.sales.add(sale); }

    /**
     * Rewrites the entire history, listings and sales, on every call.
     */
    public void save() { storage.save(FILE, storage.encode(saved)); }
}
