/*
 * Tests market rules directly, without the client. They cover tooltip parsing of price, seller and
 * remaining time, sale detection from successive auction captures, the discount each listing is
 * judged at, and deal grading. MarketService stores into a JsonMarketRepository in a temporary
 * directory, so a second repository on that directory can reread what was saved.
 */
package dev.sydetor.market;

import static org.junit.jupiter.api.Assertions.*;

import dev.sydetor.core.CompanionFeaturesConfig;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.slf4j.LoggerFactory;

class MarketRulesTest {
    @TempDir Path dir;

    @Test void tooltipPriceSellerAndRemainingTime() {
        // "12.500,5" uses a dot for thousands and a comma for decimals, so it is 12500.5, which
        // rounds to 12501. "1d 2h 30m" is 86400 + 7200 + 1800 = 95400 seconds, with minutes as the
        // precision.
        var p = AuctionTooltipParser.parse("Blade", List.of("§6Preis: 12.500,5", "Verkäufer: Steve", "Verbleibend: 1d 2h 30m"));
        assertEquals(List.of(12501L, "Steve", 95_400, "MINUTES"), List.of(p.price(), p.seller(), p.remainingSeconds(), p.remainingPrecision()));
        // With no price line every field is null, including the seller even though a seller line
        // is present.
        assertEquals(new AuctionTooltipParser.Parsed(null, null, null, null), AuctionTooltipParser.parse("Blade", List.of("Verkäufer: Al")));
        assertTrue(AuctionTooltipParser.hasPreviewHint(List.of("Klicke zum Kaufen")));
        assertFalse(AuctionTooltipParser.hasPreviewHint(List.of("Preis: 5")));
    }

    static MarketModels.AuctionListing listing(String id, String title) { return listing(id, title, 100); }
    /**
     * Every listing is the same stone item with fingerprint "fp", so all listings share one market
     * and differ only in id, title and price.
     */
    static MarketModels.AuctionListing listing(String id, String title, long price) {
        var item = new MarketModels.ItemSnapshot("minecraft:stone", "Stein", "Stein", 1, "", null, null, null, null,
                MarketModels.Classification.NORMAL_ITEM, "fp", null, null);
        return new MarketModels.AuctionListing(id, System.currentTimeMillis(), "Seller " + id, price, null, null, 1, item, title, List.of(), id);
    }

    @Test void vanishedListingIsSoldOnlyOnTheSameScreen() {
        var market = new MarketService(new JsonMarketRepository(dir, LoggerFactory.getLogger("t"), null), new CompanionFeaturesConfig());
        market.capture(new AuctionObserver.Capture(List.of(listing("a", "AH"), listing("b", "AH")), List.of()));
        // The screen title changes from "AH" to "Andere". The vanished listings a and b must
        // therefore not count as sold.
        market.capture(new AuctionObserver.Capture(List.of(listing("c", "Andere")), List.of()));
        market.capture(new AuctionObserver.Capture(List.of(listing("c", "Andere"), listing("d", "Andere")), List.of()));
        assertEquals(List.of(), market.sales());
        // c disappears between two captures of the same "Andere" screen, so only c is recorded as
        // a sale.
        market.capture(new AuctionObserver.Capture(List.of(listing("d", "Andere")), List.of()));
        assertEquals(List.of("c"), market.sales().stream().map(MarketModels.Sale::observationId).toList());
        // All four distinct listings, a to d, were persisted.
        assertEquals(4, new JsonMarketRepository(dir, LoggerFactory.getLogger("t"), null).listings().size());
    }

    @Test void listingListenerSeesTheListingsOwnDiscount() {
        var market = new MarketService(new JsonMarketRepository(dir, LoggerFactory.getLogger("t"), null), new CompanionFeaturesConfig());
        var seen = new ArrayList<Double>();
        // The listener reads lastJudged, so it sees the judgement of the listing that was just
        // captured.
        market.setListingListener(l -> seen.add(market.lastJudged().discountPercent()));
        market.capture(new AuctionObserver.Capture(List.of(listing("a", "AH"), listing("b", "AH"), listing("c", "AH"), listing("d", "AH"), listing("e", "AH"),
                listing("x", "AH", 60), listing("y", "AH", 48)), List.of()));
        // Against the reference of 100 set by the five earlier listings, x at 60 is 40% off and y
        // at 48 is 52% off. y is therefore judged at its own price and not at x's.
        assertEquals(List.of(40L, 52L), seen.subList(5, 7).stream().map(Math::round).toList(), seen.toString());
    }

    @Test void dealGradesAndSuppression() {
        var sales = new DealScoring.Reference(DealScoring.Kind.SALES, DealScoring.Origin.GLOBAL_FRESH, 100_000, MarketModels.Confidence.HIGH, 20);
        var t = DealScoring.Thresholds.defaults();
        var high = DealScoring.Context.visible(LiquidityModel.Liquidity.HIGH);
        // 50 000 against a sales reference of 100 000 is 50% off. High liquidity grades this
        // STRONG, while LiquidityModel.of(2) grades the same discount only GOOD.
        assertEquals(DealScoring.Grade.STRONG, DealScoring.evaluate(50_000, 1, sales, high, t).orElseThrow().grade());
        assertEquals(DealScoring.Grade.GOOD, DealScoring.evaluate(50_000, 1, sales, DealScoring.Context.visible(LiquidityModel.of(2)), t).orElseThrow().grade());
        // withCondition(false) still returns a result, but marks it suppressed.
        assertTrue(DealScoring.evaluate(50_000, 1, sales, high.withCondition(false), t).orElseThrow().suppressed());
        var asking = new DealScoring.Reference(DealScoring.Kind.ASKING, DealScoring.Origin.GLOBAL_FRESH, 100_000, MarketModels.Confidence.HIGH, 9);
        // The same discount measured against an asking-price reference is suppressed.
        assertTrue(DealScoring.evaluate(50_000, 1, asking, high, t).orElseThrow().suppressed());
        assertTrue(DealScoring.evaluate(90_000, 1, sales, high, t).isEmpty());   // 10% off: below the minimum discount
    }
}
