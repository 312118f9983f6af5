/*
 * Holds the user's feature settings as public mutable fields with defaults, and builds them from
 * features.json through JsonStorage. load gets an instance from storage.load, passing the
 * no-argument constructor as the fallback supplier, then clamps numeric ranges and replaces null
 * or unrecognised strings and enums with fixed fallbacks. Code that reads the fields after load
 * therefore sees only values inside the checked sets. save writes the whole object back under the
 * same file name.
 */
package dev.sydetor.core;

import dev.sydetor.canonical.CanonicalConfidence;
import dev.sydetor.persistence.JsonStorage;
import dev.sydetor.remote.GlobalMarketData;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

public final class CompanionFeaturesConfig {
    public boolean strongDealAlertsEnabled = true;
    public long strongDealAlertMinProfit = 10_000;
    public int strongDealAlertMinDiscount = 30;
    /**
     * Stored as a name string rather than the Confidence enum; load resets any value outside LOW,
     * MEDIUM and HIGH, including null, to HIGH.
     */
    public String strongDealAlertMinConfidence = "HIGH";
    /**
     * Unlike the other confidence-style fields, load also accepts UNKNOWN here; any other value or
     * null falls back to MEDIUM.
     */
    public String strongDealAlertMinLiquidity = "MEDIUM";
    /**
     * load clamps this to 60..86,400 seconds (one minute to one day); the default of 1,800 is
     * thirty minutes.
     */
    public int strongDealAlertCooldownSeconds = 1_800;
    public enum Confidence {LOW, MEDIUM, HIGH}

    public boolean dealNotificationsEnabled = true;
    public double minimumDiscountPercent = 25.0;
    public long minimumExpectedProfit = 10_000;
    public Confidence minimumConfidence = Confidence.MEDIUM;
    public double auctionSaleTaxPercent = 2.0;
    /**
     * Only 7, 30 or 90 survive load; any other number, such as 14, is replaced by 7.
     */
    public int marketSaleWindowDays = 7;
    public int maxLinkHistory = 20;
    public String dashboardBaseUrl = "";
    public boolean globalMarketEnabled = true;
    public boolean shareSpecialItemEvidence = true;
    public boolean localCanonicalInference = true;
    public CanonicalConfidence minimumCanonicalConfidence = CanonicalConfidence.MEDIUM;
    public boolean debugAuctionParsing;
    public boolean notifyWatchlist = true;
    public boolean notifyNetworkDeals;
    public boolean notifyNewCleanVariant = true;
    public boolean notifyCanonicalChange = true;
    public boolean notifyConfidenceImproved;
    /**
     * Thirty minutes in milliseconds (30 × 60,000 = 1,800,000); load clamps it to between one
     * minute and one day.
     */
    public long watchCooldownMillis = 30 * 60_000L;
    public boolean updateChecksEnabled = true;
    public String announcedUpdateVersion = "";
    public long dealListMinProfit = 10_000;
    public int dealListMinDiscount = 25;
    /**
     * The empty string means no confidence floor; load keeps only "", MEDIUM or HIGH, so LOW is
     * reset to "".
     */
    public String dealListMinConfidence = "";
    public boolean dealListSpecialOnly;
    public boolean dealListCleanOnly;
    public boolean dealListHideWeak;
    public String dealListMinLiquidity = "";
    public String dealListSort = "PROFIT"; // PROFIT, DISCOUNT, RECENT, GRADE
    public String browseSort = "RECENT"; // Must name a GlobalMarketData.Sort value
    public long notificationCooldownMillis = 60_000;
    public boolean includeSeparateCrateContainerValue;
    public boolean fullbrightEnabled;

    public static CompanionFeaturesConfig load(JsonStorage storage) {
        // The constructor reference supplies the instance that storage falls back to. Every
        // following line then repairs fields that the stored JSON may have left out of range or
        // null.
        CompanionFeaturesConfig config = storage.load("features.json", CompanionFeaturesConfig.class, CompanionFeaturesConfig::new);
        config.strongDealAlertMinProfit = Math.max(0, config.strongDealAlertMinProfit);
        // The discount ceiling is 99, not 100, so a stored value of 150 becomes 99 and a negative
        // value becomes 0.
        config.strongDealAlertMinDiscount = Math.clamp(config.strongDealAlertMinDiscount, 0, 99);
        config.strongDealAlertCooldownSeconds = Math.clamp(config.strongDealAlertCooldownSeconds, 60, 86_400);
        // The null check maps a missing value to the empty string, which is not in the set, so
        // null also ends up as HIGH.
        if (!Set.of("LOW", "MEDIUM", "HIGH").contains(config.strongDealAlertMinConfidence == null ? "" : config.strongDealAlertMinConfidence))
            config.strongDealAlertMinConfidence = "HIGH";
        if (!Set.of("UNKNOWN", "LOW", "MEDIUM", "HIGH").contains(config.strongDealAlertMinLiquidity == null ? "" : config.strongDealAlertMinLiquidity))
            config.strongDealAlertMinLiquidity = "MEDIUM";
        config.minimumDiscountPercent = Math.clamp(config.minimumDiscountPercent, 0, 99);
        config.minimumExpectedProfit = Math.max(0, config.minimumExpectedProfit);
        config.auctionSaleTaxPercent = Math.clamp(config.auctionSaleTaxPercent, 0, 100);
        if (config.marketSaleWindowDays != 7 && config.marketSaleWindowDays != 30 && config.marketSaleWindowDays != 90)
            config.marketSaleWindowDays = 7;
        config.maxLinkHistory = Math.clamp(config.maxLinkHistory, 1, 100);
        if (config.minimumConfidence == null) config.minimumConfidence = Confidence.MEDIUM;
        // A canonical confidence that is present but reports itself as not usable is treated the
        // same as a missing one.
        if (config.minimumCanonicalConfidence == null || !config.minimumCanonicalConfidence.usable())
            config.minimumCanonicalConfidence = CanonicalConfidence.MEDIUM;
        config.watchCooldownMillis = Math.clamp(config.watchCooldownMillis, 60_000L, 86_400_000L);
        config.dealListMinProfit = Math.max(0, config.dealListMinProfit);
        config.dealListMinDiscount = Math.clamp(config.dealListMinDiscount, 0, 99);
        if (config.announcedUpdateVersion == null) config.announcedUpdateVersion = "";
        if (config.dealListSort == null || !List.of("PROFIT", "DISCOUNT", "RECENT", "GRADE").contains(config.dealListSort))
            config.dealListSort = "PROFIT";
        if (config.dealListMinConfidence == null
            || !List.of("", "MEDIUM", "HIGH").contains(config.dealListMinConfidence))
            config.dealListMinConfidence = "";
        if (config.dealListMinLiquidity == null
            || !List.of("", "LOW", "MEDIUM", "HIGH").contains(config.dealListMinLiquidity))
            config.dealListMinLiquidity = "";
        // browseSort is checked against the current GlobalMarketData.Sort constant names with
        // exact, case-sensitive equality, so "recent" reverts to RECENT.
        if (config.browseSort == null || Arrays.stream(GlobalMarketData.Sort.values())
            .noneMatch(v -> v.name().equals(config.browseSort))) config.browseSort = "RECENT";
        if (config.dashboardBaseUrl == null) config.dashboardBaseUrl = "";
        return config;
    }

    /**
     * Writes the current field values unchanged; clamping happens only in load, so out-of-range
     * values set at runtime are repaired only on the next load.
     */
    public void save(JsonStorage storage) {
        storage.save("features.json", storage.encode(this));
    }
}
