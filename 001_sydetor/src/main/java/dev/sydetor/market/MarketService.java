/* Market service (being written by issue 6 owner; signatures final). */
package dev.sydetor.market;

import dev.sydetor.core.CompanionFeaturesConfig;
import dev.sydetor.remote.GlobalMarketData;

import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Supplier;

public final class MarketService {
    private final JsonMarketRepository repository;
    private final CompanionFeaturesConfig config;

    public MarketService(JsonMarketRepository repository, CompanionFeaturesConfig config) { this.repository = repository; this.config = config; }
    public CompanionFeaturesConfig features() { return config; }
    public void capture(AuctionObserver.Capture capture) {}
    public List<MarketModels.Deal> deals() { return List.of(); }
    public List<MarketModels.Deal> refreshDeals() { return List.of(); }
    public void clearVisible() {}
    public List<MarketModels.AuctionListing> visible() { return List.of(); }
    public MarketInsight lastJudged() { return null; }
    public MarketInsight insight(MarketModels.AuctionListing listing) { return null; }
    public List<MarketModels.AuctionListing> observations() { return List.of(); }
    public List<MarketModels.Sale> sales() { return List.of(); }
    public void setGlobalMarket(Supplier<GlobalMarketData> global) {}
    public void setListingListener(Consumer<MarketModels.AuctionListing> listener) {}
    public void setSaleListener(BiConsumer<MarketModels.Sale, MarketModels.AuctionListing> listener) {}
    public void setPageListener(Consumer<MarketModels.PageCapture> listener) {}
}
