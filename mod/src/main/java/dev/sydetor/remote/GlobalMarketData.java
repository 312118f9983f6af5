/*
 * The backend's market data as the client sees it. Every read returns at once with the last known
 * snapshot and its state; implementations fetch in the background and refresh on later reads.
 */
package dev.sydetor.remote;

import dev.sydetor.protocol.v1.ProtocolV1;

public interface GlobalMarketData {
    enum State {
        FRESH, CACHED, LOADING, UNAVAILABLE;

        public boolean hasValue() { return this == FRESH || this == CACHED; }
    }

    /** Orders of the market browser's global search; CompanionFeaturesConfig.browseSort names one. */
    enum Sort { RECENT, PRICE, LISTINGS, DISCOUNT }

    record Snapshot<T>(State state, T value, long fetchedAt) {
        public static <T> Snapshot<T> of(State state) { return new Snapshot<>(state, null, 0); }
    }

    /** The market of one item, keyed by the listing's fingerprint. */
    Snapshot<ProtocolV1.MarketItemResponse> market(String marketKey);

    Snapshot<ProtocolV1.ListingsResponse> listings(String marketKey);

    Snapshot<ProtocolV1.MarketSearchResponse> search(String query, Sort sort);

    Snapshot<ProtocolV1.DealsResponse> deals();

    /** Strong-deal alert feed. */
    Snapshot<ProtocolV1.DealsResponse> alerts();

    Snapshot<ProtocolV1.ReleaseResponse> latestRelease();
}
