/*
 * Checks when WatchlistService posts a watched listing to chat. The watch entry lives in a
 * WatchlistStore over JsonStorage in a temp directory, and posted messages are caught in a list.
 * The tests change the shared config between calls to switch the cooldown and the notifications on
 * or off.
 */
package dev.sydetor.watch;

import static org.junit.jupiter.api.Assertions.*;

import dev.sydetor.core.CompanionFeaturesConfig;
import dev.sydetor.market.MarketModels;
import dev.sydetor.persistence.JsonStorage;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.slf4j.LoggerFactory;

class WatchlistServiceTest {
    @TempDir Path dir;
    final List<String> chat = new ArrayList<>();
    final CompanionFeaturesConfig config = new CompanionFeaturesConfig();

    /**
     * Each call builds a store with one watch on key fp named Frostklinge, so every listing from
     * listing() matches it. maxPrice is the per-item limit; with null, both 150 and 100 are
     * announced in the second test.
     */
    WatchlistService service(Long maxPrice) {
        var store = new WatchlistStore(new JsonStorage(dir, LoggerFactory.getLogger("test")));
        store.add("fp", "Frostklinge", maxPrice);
        return new WatchlistService(store, config, () -> null, chat::add);
    }

    static MarketModels.AuctionListing listing(String id, long price, int quantity) {
        var item = new MarketModels.ItemSnapshot("minecraft:diamond_sword", "Frostklinge", "Frostklinge", quantity, "", null, null,
                null, null, null, "fp", null, null);
        return new MarketModels.AuctionListing(id, 0, "Bob", price, null, null, quantity, item, "Auktionshaus", List.of(), id);
    }

    /**
     * Trace with a limit of 100: a costs 150 for 2, so 75 each, and is posted once although it is
     * sent twice. b costs 300 for 2, which is 150 each, so it stays silent. c at 50 is dropped
     * because notifications are off. The single message carries the 12.0 passed with a as "12%
     * unter Wert".
     */
    @Test void watchedListingIsAnnouncedOnceWithinItsPricePerItem() {
        // With no cooldown, only the price, the repeat and the notify switch decide what is
        // posted.
        config.watchCooldownMillis = 0;
        var s = service(100L);
        s.onListing(listing("a", 150, 2), 12.0);
        s.onListing(listing("a", 150, 2), 12.0);
        s.onListing(listing("b", 300, 2), null);
        config.notifyWatchlist = false;
        s.onListing(listing("c", 50, 1), null);
        assertEquals(1, chat.size(), chat.toString());
        assertTrue(chat.getFirst().contains("Frostklinge") && chat.getFirst().contains("12% unter Wert"), chat.getFirst());
    }

    /**
     * Under the config's default cooldown, b is held back right after a. Once the cooldown is 0,
     * the same b is posted, which gives two messages.
     */
    @Test void otherListingsOfTheKeyWaitForTheCooldown() {
        var s = service(null);
        s.onListing(listing("a", 150, 1), null);
        s.onListing(listing("b", 100, 1), null);
        config.watchCooldownMillis = 0;
        s.onListing(listing("b", 100, 1), null);
        assertEquals(2, chat.size(), chat.toString());
    }
}
