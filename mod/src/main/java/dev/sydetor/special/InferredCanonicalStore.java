/*
 * Canonicals not verified by hand: inferred locally or sent by the backend (provenance source
 * LOCAL_INFERENCE or SERVER). Kept in inferred-canonicals.json as a JSON list of Inferred records;
 * every put rewrites the file. Thread-safe, as the backend sync stores from its own thread.
 */
package dev.sydetor.special;

import dev.sydetor.canonical.CanonicalProvenance;
import dev.sydetor.persistence.JsonStorage;

import java.util.*;

public final class InferredCanonicalStore {
    public record Inferred(String specialItemId, String baseItem, Map<String, Integer> enchantments,
                           CanonicalProvenance provenance, long updatedAt) {}

    private static final String FILE = "inferred-canonicals.json";
    private final JsonStorage storage;
    private final Map<String, Inferred> entries = new LinkedHashMap<>();

    public InferredCanonicalStore(JsonStorage storage) {
        this.storage = storage;
        for (Inferred inferred : storage.load(FILE, Inferred[].class, () -> new Inferred[0]))
            if (inferred != null && inferred.specialItemId() != null && inferred.enchantments() != null && inferred.provenance() != null)
                entries.put(inferred.specialItemId() + "|" + inferred.baseItem(), inferred);
    }

    public synchronized void put(Inferred inferred) {
        entries.put(inferred.specialItemId() + "|" + inferred.baseItem(), inferred);
        storage.save(FILE, storage.encode(List.copyOf(entries.values())));
    }

    public synchronized Optional<Inferred> get(String specialItemId, String baseItem) {
        return Optional.ofNullable(entries.get(specialItemId + "|" + baseItem));
    }

    public synchronized List<Inferred> all() { return List.copyOf(entries.values()); }
}
