/*
 * Scores a prospective purchase against a market price reference and turns the listing's context
 * into a grade with readable notes. `choose` picks one `Reference` from several candidates.
 * `evaluate` then delegates the price arithmetic to `DealMath.evaluate` and, only when that yields
 * a result, calls `grade`. `grade` first runs hard suppression checks and then starts from a base
 * grade that each later adjustment can only lower or cap. The notes list is filled in the order
 * the checks run and is returned as an immutable copy.
 */
package dev.sydetor.market;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

/**
 * Combines a market reference with listing context into a deal grade.
 *
 * <p>The grade is built conservatively: a weak reference, partial context or
 * unlikely-open lifecycle downgrades the grade, and any disqualifying fact
 * suppresses the deal outright.</p>
 */
public final class DealScoring {

    /** Below this many completed sales the reference is considered unreliable. */
    public static final int RELIABLE_SALES = 3;
    /** Below this many usable asking prices the reference is unreliable. */
    public static final int RELIABLE_ASKING = 10;
    /** Discount (percent) a deal against asking prices alone must reach to start being interesting. */
    public static final double MIN_ASKING_DISCOUNT_PERCENT = 30.0;

    private DealScoring() {
    }

    public enum Kind { SALES, ASKING }

    public enum Origin { GLOBAL_FRESH, GLOBAL_CACHED, LOCAL }

    public enum Grade {
        STRONG, GOOD, WEAK, SUPPRESSED;

        /**
         * Steps one level toward WEAK, so repeated downgrades stop at WEAK and never turn a deal
         * into SUPPRESSED; only the hard checks in `grade` can suppress.
         */
        Grade down() {
            return switch (this) {
                case STRONG -> GOOD;
                case GOOD -> WEAK;
                case WEAK, SUPPRESSED -> this;
            };
        }
    }

    /**
     * The price anchor for a deal.
     *
     * @param perItem per-unit market price
     * @param confidence confidence band of the underlying summary
     */
    public record Reference(Kind kind, Origin origin, double perItem,
                            MarketModels.Confidence confidence, int samples) {

        /**
         * Both kinds need a confidence at or after MEDIUM in the declaration order of
         * `MarketModels.Confidence` and a positive price; they differ only in sample count, for
         * example 5 samples is reliable for SALES but not for ASKING, which needs 10.
         */
        public boolean reliable() {
            return switch (kind) {
                case SALES -> samples >= RELIABLE_SALES
                        && confidence.ordinal() >= MarketModels.Confidence.MEDIUM.ordinal()
                        && perItem > 0;
                case ASKING -> samples >= RELIABLE_ASKING
                        && confidence.ordinal() >= MarketModels.Confidence.MEDIUM.ordinal()
                        && perItem > 0;
            };
        }

        public String sourceLabel() {
            if (origin == Origin.LOCAL) {
                return kind == Kind.SALES ? "Local sales" : "Local";
            }
            if (origin == Origin.GLOBAL_CACHED) {
                return "Cached global";
            }
            return kind == Kind.SALES ? "Completed sales" : "Global market";
        }

        /** Priority when choosing between candidate anchors (lower is preferred). */
        int rank() {
            // Reliable sales rank first whatever their origin, so reliable local sales (rank 1)
            // beat reliable fresh global asking prices (rank 2).
            if (kind == Kind.SALES && reliable()) {
                return 1; // reliable completed sales
            }
            if (kind == Kind.ASKING && origin == Origin.GLOBAL_FRESH && reliable()) {
                return 2; // current global asking prices
            }
            // Cached and local references reach rank 3 or 4 even when unreliable, while an
            // unreliable fresh global reference falls through to rank 5.
            if (origin == Origin.GLOBAL_CACHED) {
                return 3;
            }
            if (origin == Origin.LOCAL) {
                return 4;
            }
            return 5;
        }
    }

    /** Picks the best anchor by explicit priority, then origin, confidence and sample count. */
    public static Optional<Reference> choose(List<Reference> candidates) {
        // Null, non-positive and non-finite prices are dropped before ranking, so an empty or
        // fully filtered list gives an empty Optional. Ties in rank fall to origin in declaration
        // order (GLOBAL_FRESH first), then to the higher confidence ordinal, then to more samples.
        return candidates.stream()
                .filter(reference -> reference != null
                        && reference.perItem() > 0
                        && Double.isFinite(reference.perItem()))
                .min(Comparator
                        .<Reference>comparingInt(Reference::rank)
                        .thenComparingInt(reference -> reference.origin().ordinal())
                        .thenComparing(Comparator.<Reference>comparingInt(
                                reference -> reference.confidence().ordinal()).reversed())
                        .thenComparing(Comparator.<Reference>comparingInt(
                                Reference::samples).reversed()));
    }

    /**
     * Listing context folded into the grade.
     *
     * @param conditionKnown whether the special item's condition class is known
     * @param parsedReliably whether the item was parsed without leftover ambiguity
     */
    public record Context(ListingLifecycle.State state, ListingLifecycle.Freshness freshness,
                          LiquidityModel.Liquidity liquidity, boolean conditionKnown, boolean parsedReliably) {

        /**
         * Context for a listing that is currently seen: active, fresh, condition known and parsed
         * cleanly, so only liquidity can affect the grade.
         */
        public static Context visible(LiquidityModel.Liquidity liquidity) {
            return new Context(ListingLifecycle.State.ACTIVE, ListingLifecycle.Freshness.FRESH,
                    liquidity, true, true);
        }

        public Context withCondition(boolean conditionKnown) {
            return new Context(state, freshness, liquidity, conditionKnown, parsedReliably);
        }
    }

    /**
     * Deal thresholds.
     *
     * @param allowUnreliable whether a deal may be graded from an unreliable
     *        reference instead of being suppressed
     */
    public record Thresholds(double taxPercent, double minDiscountPercent,
                             long minProfit, boolean allowUnreliable) {

        /**
         * 2% tax, 25% minimum discount, a minimum profit of 10,000 and suppression of unreliable
         * references.
         */
        public static Thresholds defaults() {
            return new Thresholds(2.0, 25.0, 10_000L, false);
        }
    }

    /**
     * An evaluated deal.
     *
     * @param notes human-readable reasons for the grade
     */
    public record Deal(Reference reference, double marketValue, double spread,
                       double discountPercent, double tax, double netProfit,
                       Grade grade, List<String> notes) {

        public boolean suppressed() {
            return grade == Grade.SUPPRESSED;
        }
    }

    public static Optional<Deal> evaluate(double buyCost, int quantity, Reference reference,
                                          Context context, Thresholds thresholds) {
        // Without a reference there is nothing to price against, so no deal is produced, not even
        // a suppressed one.
        if (reference == null) {
            return Optional.empty();
        }
        // Asking-price references need the stricter of the two discounts; with the defaults that
        // is max(25, 30) = 30%, while sales keep 25%.
        double minDiscount = reference.kind() == Kind.ASKING
                ? Math.max(thresholds.minDiscountPercent(), MIN_ASKING_DISCOUNT_PERCENT)
                : thresholds.minDiscountPercent();
        // A quantity of zero or below is treated as 1; when `DealMath` rejects the numbers, no
        // deal is returned and grading is skipped.
        Optional<DealMath.Result> math = DealMath.evaluate(buyCost, Math.max(1, quantity),
                reference.perItem(), thresholds.taxPercent(), minDiscount,
                thresholds.minProfit());
        if (math.isEmpty()) {
            return Optional.empty();
        }
        DealMath.Result computed = math.get();
        List<String> notes = new ArrayList<>();
        // Grading fills the mutable notes list, which is then copied so the returned `Deal` cannot
        // be changed through it.
        Grade grade = grade(reference, context, thresholds.allowUnreliable(), notes);
        return Optional.of(new Deal(reference, computed.market(), computed.spread(),
                computed.discountPercent(), computed.tax(), computed.netProfit(),
                grade, List.copyOf(notes)));
    }

    /**
     * Checks run in a fixed order and the first hard suppression returns immediately with a single
     * note. Later adjustments stack, for example reliable fresh global HIGH sales with LOW
     * liquidity and AGING data go STRONG to GOOD to WEAK.
     */
    static Grade grade(Reference reference, Context context, boolean allowUnreliable, List<String> notes) {
        // Hard suppressions: no positive grade is possible at all.
        if (context.state() != ListingLifecycle.State.ACTIVE
                && context.state() != ListingLifecycle.State.POSSIBLY_ACTIVE) {
            notes.add("Listing is not believed to be open");
            return Grade.SUPPRESSED;
        }
        if (!context.conditionKnown()) {
            notes.add("Condition of the special item is unknown");
            return Grade.SUPPRESSED;
        }
        if (!context.parsedReliably()) {
            notes.add("Item could not be identified reliably");
            return Grade.SUPPRESSED;
        }
        // With `allowUnreliable` set, an unreliable reference passes here and is forced to WEAK
        // further down instead.
        if (!reference.reliable() && !allowUnreliable) {
            notes.add("Market value is based on too little data");
            return Grade.SUPPRESSED;
        }

        // Sales start at GOOD below HIGH confidence, while asking prices start at WEAK, so only
        // HIGH confidence of either kind can start at STRONG.
        Grade grade;
        if (reference.kind() == Kind.SALES) {
            grade = reference.confidence() == MarketModels.Confidence.HIGH ? Grade.STRONG : Grade.GOOD;
        } else {
            // Asking prices below high confidence start at WEAK.
            grade = reference.confidence() == MarketModels.Confidence.HIGH ? Grade.STRONG : Grade.WEAK;
        }
        if (reference.kind() == Kind.ASKING) {
            notes.add("Compared with asking prices, not paid prices");
        }

        if (reference.origin() != Origin.GLOBAL_FRESH) {
            grade = grade.down();
            notes.add(reference.origin() == Origin.LOCAL
                    ? "Based on your own observations only" : "Based on cached global data");
        }
        // Overrides the adjustments so far; because the grade is never below WEAK at this point,
        // this can only lower it.
        if (!reference.reliable()) {
            grade = Grade.WEAK;
        }

        // Unknown liquidity only caps STRONG at GOOD and leaves lower grades untouched, unlike LOW
        // liquidity, which always steps down.
        if (context.liquidity() == LiquidityModel.Liquidity.UNKNOWN && grade == Grade.STRONG) {
            grade = Grade.GOOD;
            notes.add("Liquidity is not yet known");
        }
        if (context.liquidity() == LiquidityModel.Liquidity.LOW) {
            grade = grade.down();
            notes.add("Low liquidity: may be hard to resell");
        }

        // A possibly active listing is downgraded once for that, and its freshness is then not
        // checked, so the two penalties never stack.
        if (context.state() == ListingLifecycle.State.POSSIBLY_ACTIVE) {
            grade = grade.down();
            notes.add("Listing was not seen recently");
        } else if (context.freshness() == ListingLifecycle.Freshness.STALE
                || context.freshness() == ListingLifecycle.Freshness.AGING) {
            grade = grade.down();
            notes.add("Listing data is getting old");
        }
        return grade;
    }
}
