/*
 * The market as the client sees it. capture takes one auction capture: listings that vanished from
 * the same page before their time ran out are taken as sold, new listings are recorded, valued (so
 * lastJudged is their own insight) and handed to the listing listener, each visible listing is
 * valued (global market estimate when the backend has one, else local history through MarketValue)
 * and scored by DealScoring, and a captured page goes to the page listener. Deals are kept newest
 * first.
 */
package dev.sydetor.market;

import dev.sydetor.core.CompanionFeaturesConfig;
import dev.sydetor.protocol.v1.ProtocolV1;
import dev.sydetor.remote.GlobalMarketData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * visible holds only the latest capture, and deals grows across captures and is never pruned here.
 * insights caches valuations until the next capture or clearVisible.
 */
public final class MarketService {
    private final JsonMarketRepository repository;
    private final CompanionFeaturesConfig config;
    private final List<MarketModels.AuctionListing> visible = new ArrayList<>();
    private final List<MarketModels.Deal> deals = new ArrayList<>();
    private final Map<String, MarketInsight> insights = new HashMap<>();
    /**
     * Overwritten by every judge call, including those from refreshDeals and insight(). After
     * capture it therefore holds the last visible listing's valuation, not necessarily a new
     * one's.
     */
    private MarketInsight lastJudged;
    /**
     * The defaults do nothing, so capture works before any setter has been called.
     */
    private Supplier<GlobalMarketData> global = () -> null;
    private Consumer<MarketModels.AuctionListing> listingListener = listing -> {};
    private BiConsumer<MarketModels.Sale, MarketModels.AuctionListing> saleListener = (sale, listing) -> {};
    private Consumer<MarketModels.PageCapture> pageListener = page -> {};

    public MarketService(JsonMarketRepository repository, CompanionFeaturesConfig config) { this.repository = repository; this.config = config; }
    public CompanionFeaturesConfig features() { return config; }

    public void capture(AuctionObserver.Capture capture) {
        // One timestamp is shared by the sale ids, the sale times and the page capture of this
        // call.
        long now = System.currentTimeMillis();
        var seen = capture.listings().stream().map(MarketModels.AuctionListing::uniqueObservedId).toList();
        boolean changed = false;
        for (var old : visible) {
            // An old listing counts as sold only if all of these hold: it is missing from this
            // capture, the capture is not empty, the first new listing shows the same screen
            // title, and it has not expired. For example, with expiresAt 100 and now 150 the
            // listing is taken as expired, not sold. A null expiresAt never rules out a sale.
            if (seen.contains(old.uniqueObservedId()) || capture.listings().isEmpty() || !old.screenTitle().equals(capture.listings().getFirst().screenTitle())
                    || old.expiresAt() != null && old.expiresAt() <= now) continue;
            // The sale id hashes the observation id with now, so the same listing vanishing in two
            // captures gives different ids.
            var sale = new MarketModels.Sale(Fingerprint.hash(old.uniqueObservedId() + "|" + now), old.uniqueObservedId(), now, old.price(), old.quantity());
            repository.addSale(sale); saleListener.accept(sale, old); changed = true;
        }
        // visible is replaced only after the loop above, because the sale check needs the previous
        // capture.
        visible.clear(); visible.addAll(capture.listings());
        // repository.add is true only on a listing's first observation, so only new listings are
        // judged here and handed to the listener.
        for (var listing : capture.listings()) if (repository.add(listing)) { judge(listing); listingListener.accept(listing); changed = true; }
        // The cache is dropped because new listings and sales change the local history that
        // valuations rest on.
        insights.clear();
        // Re-judges every visible listing and adds any new deals. The returned list is not needed
        // here.
        refreshDeals();
        var page = capture.pageInfo();
        if (page != null) pageListener.accept(new MarketModels.PageCapture(page.category(), page.page(), page.totalPages(), now,
                capture.listings().size(), page.complete(), page.listingRefs()));
        // Writes the history only when a sale or a new listing was recorded in this call.
        if (changed) repository.save();
    }

    public List<MarketModels.Deal> deals() { return List.copyOf(deals); }

    /** Values the visible listings again and returns those that are deals; new ones join deals(). */
    public List<MarketModels.Deal> refreshDeals() {
        List<MarketModels.Deal> found = new ArrayList<>();
        for (var listing : visible) {
            var insight = judge(listing);
            if (insight.deal() == null) continue;
            var known = deals.stream().filter(d -> d.listing().uniqueObservedId().equals(listing.uniqueObservedId())).findFirst();
            var deal = known.orElseGet(() -> new MarketModels.Deal(listing, insight, System.currentTimeMillis()));
            if (known.isEmpty()) deals.addFirst(deal);
            found.add(deal);
        }
        return found;
    }

    public void clearVisible() { visible.clear(); insights.clear(); }
    public List<MarketModels.AuctionListing> visible() { return List.copyOf(visible); }
    public MarketInsight lastJudged() { return lastJudged; }
    /**
     * The cached valuation is reused until the next capture or clearVisible. A miss runs judge and
     * so also sets lastJudged.
     */
    public MarketInsight insight(MarketModels.AuctionListing listing) { return insights.computeIfAbsent(listing.uniqueObservedId(), id -> judge(listing)); }
    public List<MarketModels.AuctionListing> observations() { return repository.listings(); }
    public List<MarketModels.Sale> sales() { return repository.sales(); }
    public void setGlobalMarket(Supplier<GlobalMarketData> global) { this.global = global; }
    public void setListingListener(Consumer<MarketModels.AuctionListing> listener) { listingListener = listener; }
    public void setSaleListener(BiConsumer<MarketModels.Sale, MarketModels.AuctionListing> listener) { saleListener = listener; }
    public void setPageListener(Consumer<MarketModels.PageCapture> listener) { pageListener = listener; }

    /**
     * Masks the hash to a non-negative value and adds 1, so ids are at least 1. For example, hash
     * -5 becomes 2147483644. Different keys can share an id.
     */
    private static long id(String key) { return (key.hashCode() & 0x7fffffffL) + 1; }

    private MarketInsight judge(MarketModels.AuctionListing listing) {
        long now = System.currentTimeMillis();
        String fingerprint = listing.itemSnapshot().fingerprint();
        MarketValue.Estimate estimate = null;
        var market = global.get();
        if (market != null) {
            var snapshot = market.market(fingerprint);
            // The backend's estimate is used only when its state is FRESH or CACHED and a value is
            // present.
            if (snapshot.state().hasValue() && snapshot.value() != null) estimate = snapshot.value().estimatedMarketValue();
        }
        // Falls back to local history when there is no global estimate or it carries no value.
        if (estimate == null || estimate.value() == null) {
            List<MarketValue.Sample> samples = new ArrayList<>();
            Map<String, MarketModels.AuctionListing> same = new HashMap<>();
            for (var known : repository.listings())
                if (fingerprint.equals(known.itemSnapshot().fingerprint()) && known.price() != null) {
                    same.put(known.uniqueObservedId(), known);
                    samples.add(new MarketValue.Sample(id(known.uniqueObservedId()), (double) known.price() / Math.max(1, known.quantity()), known.seller(), known.observedAt(), 0.6, false));
                }
            // Only sales whose observation is among those matching listings count. They take
            // weight 0.8, and their seller comes from that listing.
            for (var sale : repository.sales())
                if (same.containsKey(sale.observationId()))
                    samples.add(new MarketValue.Sample(id(sale.saleId()), (double) sale.price() / Math.max(1, sale.quantity()), same.get(sale.observationId()).seller(), sale.soldAt(), 0.8, true));
            // The local estimate is given the id of the listing being valued, alongside the
            // samples.
            estimate = MarketValue.estimate(samples, now, id(listing.uniqueObservedId()));
        }
        // Liquidity comes from the number of samples behind the estimate: 0 is UNKNOWN, 1–2 LOW,
        // 3–9 MEDIUM, 10 or more HIGH.
        var liquidity = LiquidityModel.of(estimate.sampleCount());
        var event = listing.itemSnapshot().eventItem();
        // The condition flag is false only for an event item whose condition is UNKNOWN.
        var context = DealScoring.Context.visible(liquidity).withCondition(event == null || event.condition() != MarketModels.Condition.UNKNOWN);
        // Thresholds are read from config on every judge call, so a config change applies from the
        // next valuation.
        var thresholds = new DealScoring.Thresholds(config.auctionSaleTaxPercent, config.minimumDiscountPercent, config.minimumExpectedProfit, false);
        // There is no deal when the listing has no price, or when DealScoring finds none or marks
        // it suppressed.
        var deal = listing.price() == null ? null : DealScoring.evaluate(listing.price(), listing.quantity(), estimate.reference(), context, thresholds)
                .filter(d -> !d.suppressed()).orElse(null);
        Double perItem = estimate.value();
        // The discount is null for an unpriced listing.
        Double discount = listing.price() == null ? null : ProtocolV1.ListingValueDto.of(estimate, listing.quantity(), listing.price(), liquidity.name()).discountPercent();
        return lastJudged = new MarketInsight(fingerprint, estimate, perItem, discount, deal, liquidity.name());
    }
}
