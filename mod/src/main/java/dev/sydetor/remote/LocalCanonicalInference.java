/*
 * Infers the canonical (clean) enchantments of event items from copies seen locally: the variant
 * evidence sources plus the event-item listings of the market (one copy per seller and set; an
 * evidence source "auction|...|seller" counts as that seller's copy). The set held by the most
 * distinct copies wins when it has at least 2 and no tie: LOW at 2, MEDIUM from 3, HIGH from 5
 * with at least twice the copies of the runner-up. The result goes into InferredCanonicalStore as
 * LOCAL_INFERENCE, never over a verified or SERVER canonical. Runs inline on the client tick.
 */
package dev.sydetor.remote;

import dev.sydetor.canonical.CanonicalConfidence;
import dev.sydetor.canonical.CanonicalProvenance;
import dev.sydetor.canonical.CanonicalProvenance.Source;
import dev.sydetor.market.MarketModels;
import dev.sydetor.special.CanonicalEventItemRepository;
import dev.sydetor.special.ConditionEligibleItems;
import dev.sydetor.special.InferredCanonicalStore;

import java.util.*;
import java.util.function.Supplier;

import org.slf4j.Logger;

public final class LocalCanonicalInference {
    private final CanonicalEventItemRepository canonicalEvents;
    private final InferredCanonicalStore store;
    private final LocalVariantEvidence evidence;
    private final Logger logger;
    private volatile boolean dirty = true, closed;

    public LocalCanonicalInference(CanonicalEventItemRepository canonicalEvents, InferredCanonicalStore store,
                                   LocalVariantEvidence evidence, Logger logger) {
        this.canonicalEvents = canonicalEvents;
        this.store = store;
        this.evidence = evidence;
        this.logger = logger;
    }

    public void markDirty() { dirty = true; }

    public void close() { closed = true; }

    public void runIfDirty(Supplier<List<MarketModels.AuctionListing>> observations, long now) {
        if (!dirty || closed) return;
        dirty = false;
        // [specialId, base] -> enchantment set -> distinct copy keys
        Map<List<String>, Map<Map<String, Integer>, Set<String>>> copies = new HashMap<>();
        for (var v : evidence.all())
            for (String source : v.sources())
                add(copies, v.specialItemId(), v.baseItem(), v.enchantments(),
                    source.startsWith("auction|") ? "auction|" + source.substring(source.lastIndexOf('|') + 1) : source);
        for (var listing : observations.get()) {
            var item = listing.itemSnapshot();
            if (item != null && item.eventItem() != null && item.enchantments() != null && ConditionEligibleItems.supports(item.itemId()))
                add(copies, item.eventItem().specialItemId(), item.itemId(), item.enchantments(), "auction|" + listing.seller());
        }
        copies.forEach((key, sets) -> infer(key.get(0), key.get(1), sets, now));
    }

    private static void add(Map<List<String>, Map<Map<String, Integer>, Set<String>>> copies, String id, String base,
                            Map<String, Integer> enchantments, String copy) {
        copies.computeIfAbsent(List.of(id, base), k -> new HashMap<>())
            .computeIfAbsent(new TreeMap<>(enchantments), k -> new HashSet<>()).add(copy);
    }

    private void infer(String id, String base, Map<Map<String, Integer>, Set<String>> sets, long now) {
        var ranked = sets.entrySet().stream().sorted(Comparator.comparingInt(e -> -e.getValue().size())).toList();
        int top = ranked.get(0).getValue().size(), second = ranked.size() > 1 ? ranked.get(1).getValue().size() : 0;
        if (top < 2 || top == second
            || canonicalEvents.resolve(id, base).provenance().source() == Source.VERIFIED) return;
        var existing = store.get(id, base).orElse(null);
        if (existing != null && existing.provenance().source() == Source.SERVER) return;
        var confidence = top >= 5 && top >= 2 * second ? CanonicalConfidence.HIGH : top >= 3 ? CanonicalConfidence.MEDIUM : CanonicalConfidence.LOW;
        var canonical = ranked.get(0).getKey();
        var provenance = new CanonicalProvenance(Source.LOCAL_INFERENCE, CanonicalProvenance.Status.INFERRED, confidence, top, "Lokal abgeleitet");
        if (existing != null && existing.enchantments().equals(canonical) && existing.provenance().equals(provenance)) return;
        store.put(new InferredCanonicalStore.Inferred(id, base, canonical, provenance, now));
        logger.info("Inferred canonical {} {} = {} ({}, {} copies)", id, base, canonical, confidence, top);
    }
}
