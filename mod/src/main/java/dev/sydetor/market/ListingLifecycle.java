/* Whether a listing is still on sale, and how recently it was seen. */
package dev.sydetor.market;

public final class ListingLifecycle {
    public enum State { ACTIVE, POSSIBLY_ACTIVE }

    public enum Freshness { FRESH, AGING, STALE }

    private ListingLifecycle() {}
}
