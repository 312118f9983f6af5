/*
 * Estimates a per-unit market value from timestamped price observations drawn from several
 * sources. `estimate` filters the samples and then tries four evidence windows in order: recent
 * sales, then fresh asking prices, then older asking prices, then all history. It returns the
 * first estimate that has a value and better than LOW confidence. `calculate` builds a weighted
 * median in which each source's total weight equals its capped average trust, with per-sample
 * recency decay from `weight`. The median is computed in two passes with outlier trimming between
 * them. `Estimate.reference` converts the result into a `DealScoring.Reference`.
 */
package dev.sydetor.market;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Pure listing-based valuation independent from local item history. */
public final class MarketValue {
    private static final long DAY = 86_400_000L;

    private MarketValue() {
    }

    /**
     * `contributors` maps each source that reported this observation to that source's trust; a
     * sample is counted once in each contributor's bucket.
     */
    public record Sample(long listingId, double perUnit, String source, long at,
                         double trust, boolean sale,
                         Map<String, Double> contributors) {
        /**
         * A sample with a null source gets no contributors, and `estimate` filters it out anyway.
         */
        public Sample(long listingId, double perUnit, String source, long at,
                      double trust, boolean sale) {
            this(listingId, perUnit, source, at, trust, sale,
                    source == null ? Map.of() : Map.of(source, trust));
        }
    }

    public record Estimate(Double value, String confidence, String evidenceSource,
                           int sampleCount, int independentSources,
                           long newestEvidenceAt, String freshness) {
        public static Estimate unknown() {
            return new Estimate(null, "UNKNOWN", "NONE", 0, 0, 0, "UNKNOWN");
        }

        /**
         * Returns null when there is no value. Only the confirmed-sales window maps to SALES and
         * only FRESH maps to GLOBAL_FRESH. The confidence string must name a constant of
         * `MarketModels.Confidence`.
         */
        public DealScoring.Reference reference() {
            return value == null ? null : new DealScoring.Reference(
                    evidenceSource.equals("CONFIRMED_SALES") ? DealScoring.Kind.SALES : DealScoring.Kind.ASKING,
                    freshness.equals("FRESH") ? DealScoring.Origin.GLOBAL_FRESH : DealScoring.Origin.GLOBAL_CACHED,
                    value, MarketModels.Confidence.valueOf(confidence), sampleCount);
        }
    }

    private record Weighted(Sample sample, double weight) {}

    public static Estimate estimate(List<Sample> samples, long now, long excludedListingId) {
        // A non-positive excluded id disables exclusion. Samples must have a positive finite
        // price, trust of at least 0.15, a known source, and an age from 0 to 90 days.
        List<Sample> eligible = samples.stream()
                .filter(sample -> excludedListingId <= 0 || sample.listingId != excludedListingId)
                .filter(sample -> sample.perUnit > 0 && Double.isFinite(sample.perUnit)
                        && sample.trust >= 0.15d && sample.at <= now
                        && now - sample.at <= 90 * DAY && sample.source != null)
                .toList();
        Estimate fallback = Estimate.unknown();
        for (int stage = 0; stage < 4; stage++) {
            final int tier = stage;
            List<Sample> window = eligible.stream().filter(sample -> switch (tier) {
                case 0 -> sample.sale && now - sample.at <= 30 * DAY;
                case 1 -> !sample.sale && now - sample.at <= 7 * DAY;
                case 2 -> !sample.sale && now - sample.at <= 30 * DAY;
                default -> now - sample.at <= 90 * DAY;
            }).toList();
            if (tier == 3) {
                // One sample per listing, preferring the later sale observation
                Map<Long, Sample> deduplicated = new LinkedHashMap<>();
                for (Sample sample : window) {
                    // On a duplicate listing id the newer entry wins only if it is a sale;
                    // otherwise the first one kept stays.
                    deduplicated.merge(sample.listingId, sample,
                            (previous, candidate) -> candidate.sale ? candidate : previous);
                }
                window = List.copyOf(deduplicated.values());
            }
            Estimate candidate = calculate(window, now, tier);
            // Stages 2 and 3 can never reach HIGH, because freshness requires stage 1 or lower,
            // and stage 3 can never reach MEDIUM, so stage 3 can only serve as the fallback.
            if (candidate.value != null && !candidate.confidence.equals("LOW")) {
                return candidate;
            }
            // The fallback is the earliest stage that produced any value, even one with LOW
            // confidence.
            if (fallback.value == null && candidate.value != null) {
                fallback = candidate;
            }
        }
        return fallback;
    }

    private static Estimate calculate(List<Sample> samples, long now, int stage) {
        // Sales need at least 3 samples and other stages need 5; at least two distinct sources are
        // also required.
        int minimumSamples = stage == 0 ? 3 : 5;
        if (samples.size() < minimumSamples) return Estimate.unknown();
        Map<String, List<Sample>> bySource = new HashMap<>();
        for (Sample sample : samples) {
            for (String source : sample.contributors.keySet()) {
                bySource.computeIfAbsent(source, ignored -> new ArrayList<>()).add(sample);
            }
        }
        if (bySource.size() < 2) return Estimate.unknown();
        List<Weighted> firstWeights = new ArrayList<>();
        for (var entry : bySource.entrySet()) {
            String source = entry.getKey();
            List<Sample> bucket = entry.getValue();
            // Each sample's decayed weight is divided by its bucket's sum and multiplied by the
            // source's average trust, capped at 0.40, so every source contributes exactly that
            // trust in total however many samples it has.
            double decayedTotal = bucket.stream().mapToDouble(sample -> weight(sample, source, now)).sum();
            double sourceTrust = Math.min(0.40d, bucket.stream()
                    .mapToDouble(sample -> sample.contributors.get(source)).average().orElse(0.15d));
            for (Sample sample : bucket) {
                firstWeights.add(new Weighted(sample, weight(sample, source, now) / decayedTotal * sourceTrust));
            }
        }
        double roughMedian = median(firstWeights, 0.50d);
        // Drops prices more than four times away from the rough median; a median of 100 keeps
        // prices from 25 to 400.
        List<Sample> trimmed = samples.stream().filter(sample -> sample.perUnit >= roughMedian / 4.0d
                && sample.perUnit <= roughMedian * 4.0d).toList();
        if (trimmed.size() < minimumSamples) return Estimate.unknown();
        Set<String> liveSources = new HashSet<>();
        for (Sample sample : trimmed) liveSources.addAll(sample.contributors.keySet());
        if (liveSources.size() < 2) return Estimate.unknown();
        List<Weighted> weights = new ArrayList<>();
        // Weights are rebuilt from the trimmed samples only, so removed outliers no longer dilute
        // their sources' buckets.
        for (String source : liveSources) {
            List<Sample> bucket = trimmed.stream().filter(sample -> sample.contributors.containsKey(source)).toList();
            double decayedTotal = bucket.stream().mapToDouble(sample -> weight(sample, source, now)).sum();
            double sourceTrust = Math.min(0.40d, bucket.stream()
                    .mapToDouble(sample -> sample.contributors.get(source)).average().orElse(0.15d));
            for (Sample sample : bucket) {
                weights.add(new Weighted(sample,
                        weight(sample, source, now) / decayedTotal * sourceTrust));
            }
        }
        double value = median(weights, 0.50d);
        // The interquartile range is expressed relative to the median; quartiles of 90 and 120
        // around 100 give 0.30.
        double relativeSpread = (median(weights, 0.75d) - median(weights, 0.25d)) / value;
        long newest = trimmed.stream().mapToLong(Sample::at).max().orElse(0);
        long newestAgeMs = now - newest;
        // Newest evidence within two days counts as fresh only in the sales and 7-day asking
        // stages.
        boolean fresh = newestAgeMs <= 2 * DAY && stage <= 1;
        long broadlyRepresentedSources = liveSources.stream()
                .filter(source -> !source.equals("~fresh"))
                .filter(source -> trimmed.stream().filter(sample -> sample.contributors.containsKey(source)).count() >= 3)
                .count();
        // HIGH also needs three sources other than "~fresh" that each back at least 3 trimmed
        // samples, and 9 samples (sales) or 10 in total. MEDIUM needs a spread of at most 0.60
        // before stage 3.
        String confidence = relativeSpread <= 0.35d && fresh
                && liveSources.stream().filter(source -> !source.equals("~fresh")).count() >= 3
                && broadlyRepresentedSources >= 3 && trimmed.size() >= (stage == 0 ? 9 : 10) ? "HIGH"
                : relativeSpread <= 0.60d && stage < 3 ? "MEDIUM" : "LOW";
        return new Estimate(value, confidence, switch (stage) {
            case 0 -> "CONFIRMED_SALES";
            case 1 -> "RECENT_GLOBAL_LISTINGS";
            case 2 -> "GLOBAL_HISTORY";
            default -> "HISTORICAL";
        }, trimmed.size(), liveSources.size(), newest, fresh ? "FRESH" : "AGING");
    }

    private static double weight(Sample sample, String source, long now) {
        // The lower of the sample's trust and this source's trust, halved roughly every 9.7 days;
        // a 14-day-old sample keeps e^-1, about 37%.
        double corroboratedWeight = Math.min(sample.trust, sample.contributors.get(source));
        return corroboratedWeight * Math.exp(-(now - sample.at) / (14.0d * DAY));
    }

    private static double median(List<Weighted> values, double percentile) {
        List<Weighted> sorted = values.stream().sorted(Comparator.comparingDouble(value -> value.sample.perUnit)).toList();
        double total = sorted.stream().mapToDouble(Weighted::weight).sum();
        double wanted = total * percentile;
        double seen = 0;
        // Returns the first price whose cumulative weight reaches the target; prices 10, 20 and 30
        // weighted 0.2, 0.3 and 0.5 give 20 at the 50th percentile.
        for (Weighted value : sorted) {
            seen += value.weight;
            if (seen >= wanted) return value.sample.perUnit;
        }
        return sorted.getLast().sample.perUnit;
    }
}
