/*
 * The market's data model: how an auction slot is classified, the snapshots that AuctionObserver
 * builds for event items, storage crates and plain items, the captured listing, and the sale and
 * deal records that MarketService hands to its listeners and to the HUD.
 */
package dev.sydetor.market;

import java.util.List;
import java.util.Map;

public final class MarketModels {
    private MarketModels() {
    }

    public enum Classification { EVENT_ITEM, SPECIAL_ITEM, STORAGE_CRATE, UNKNOWN_SPECIAL_ITEM, NORMAL_ITEM }

    /** Mirrors the names of dev.sydetor.special.EventItemCondition, so valueOf(condition.name()) works. */
    public enum Condition { CLEAN, MODIFIED, DOWNGRADED, BUGGED, UNKNOWN_VARIANT, UNKNOWN }

    public enum Confidence { LOW, MEDIUM, HIGH }

    /** changes are the readable lines of AuctionObserver.eventChanges. */
    public record EventItemSnapshot(String specialItemId, Condition condition, Map<String, Integer> enchantments,
                                    List<String> changes, Confidence confidence) {}

    /** A storage crate: its name, the contents lines of its tooltip and a fingerprint of each. */
    public record StorageCrateSnapshot(String crateName, List<String> contents, String crateFingerprint,
                                       String contentsFingerprint) {}

    public record ItemSnapshot(String itemId, String name, String plainName, int quantity, String components,
                               Map<String, String> metadata, Map<String, Integer> enchantments, List<String> lore,
                               Integer durability, Classification classification, String fingerprint,
                               EventItemSnapshot eventItem, StorageCrateSnapshot storageCrate) {}

    /** One priced auction slot as captured; expiresAt and remainingSeconds are null when unknown. */
    public record AuctionListing(String uniqueObservedId, long observedAt, String seller, Long price, Long expiresAt,
                                 Integer remainingSeconds, int quantity, ItemSnapshot itemSnapshot, String screenTitle,
                                 List<String> tooltipLines, String listingHash) {}

    /** A listing that vanished before its time ran out, taken as sold at its last price. */
    public record Sale(String saleId, String observationId, long soldAt, long price, int quantity) {}

    /** A captured auction page as the page listener receives it. */
    public record PageCapture(String category, int page, int totalPages, long observedAt, int listingCount,
                              boolean complete, List<String> refs) {}

    /** A listing judged a deal, with its scoring and when it was first found. */
    public record Deal(AuctionListing listing, MarketInsight insight, long foundAt) {}
}
