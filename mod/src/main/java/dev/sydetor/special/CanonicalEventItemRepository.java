/*
 * Resolves the canonical (clean) enchantments of an event item. verified-special-items.json, if
 * present, is a JSON list of {specialItemId, baseItem, enchantments, buggedVariants} (namespaced
 * ids, as observed) and wins. Otherwise an InferredCanonicalStore entry is used when its confidence
 * reaches the minimum; a weaker one resolves as a CANDIDATE without enchantments.
 */
package dev.sydetor.special;

import dev.sydetor.canonical.CanonicalConfidence;
import dev.sydetor.canonical.CanonicalProvenance;
import dev.sydetor.canonical.CanonicalProvenance.Source;
import dev.sydetor.canonical.CanonicalProvenance.Status;
import dev.sydetor.persistence.JsonStorage;

import java.nio.file.Path;
import java.util.*;

import org.slf4j.Logger;

public final class CanonicalEventItemRepository {
    /** enchantments is null when no usable canonical is known. */
    public record Resolution(String specialItemId, String baseItem, Map<String, Integer> enchantments,
                             List<Map<String, Integer>> buggedVariants, CanonicalProvenance provenance) {}

    /** One entry of verified-special-items.json. */
    public record Verified(String specialItemId, String baseItem, Map<String, Integer> enchantments,
                           List<Map<String, Integer>> buggedVariants) {}

    private final Map<String, Verified> verified = new LinkedHashMap<>();
    private final InferredCanonicalStore inferred;
    private volatile CanonicalConfidence minimum = CanonicalConfidence.MEDIUM;

    public CanonicalEventItemRepository(Path verifiedFile, Logger logger, InferredCanonicalStore inferred) {
        this.inferred = inferred;
        Path file = verifiedFile.toAbsolutePath();
        for (Verified v : new JsonStorage(file.getParent(), logger).load(file.getFileName().toString(), Verified[].class, () -> new Verified[0]))
            if (v != null && v.enchantments() != null) verified.put(v.specialItemId() + "|" + v.baseItem(), v);
    }

    public void setMinimumInferredConfidence(CanonicalConfidence minimum) { this.minimum = minimum; }

    public Resolution resolve(String specialItemId, String baseItem) {
        Verified v = verified.get(specialItemId + "|" + baseItem);
        if (v != null) return new Resolution(specialItemId, baseItem, v.enchantments(),
            v.buggedVariants() == null ? List.of() : v.buggedVariants(),
            new CanonicalProvenance(Source.VERIFIED, Status.VERIFIED, CanonicalConfidence.VERIFIED, 0, "Verifizierte Definition"));
        var found = inferred.get(specialItemId, baseItem).filter(i -> i.provenance().status() != Status.REJECTED).orElse(null);
        if (found == null)
            return new Resolution(specialItemId, baseItem, null, List.of(), CanonicalProvenance.none("Keine kanonische Evidenz"));
        CanonicalProvenance p = found.provenance();
        if (p.confidence() == null || !p.confidence().atLeast(minimum))
            return new Resolution(specialItemId, baseItem, null, List.of(), new CanonicalProvenance(p.source(),
                Status.CANDIDATE, p.confidence(), p.distinctCopies(), "Unter Mindestvertrauen " + minimum));
        return new Resolution(specialItemId, baseItem, found.enchantments(), List.of(), p);
    }

    /** Resolutions of every verified and inferred item, verified first. */
    public List<Resolution> all() {
        Map<String, Resolution> all = new LinkedHashMap<>();
        verified.values().forEach(v -> all.put(v.specialItemId() + "|" + v.baseItem(), resolve(v.specialItemId(), v.baseItem())));
        inferred.all().forEach(i -> all.putIfAbsent(i.specialItemId() + "|" + i.baseItem(), resolve(i.specialItemId(), i.baseItem())));
        return List.copyOf(all.values());
    }
}
