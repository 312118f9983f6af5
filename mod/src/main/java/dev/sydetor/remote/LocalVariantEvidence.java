/*
 * Local evidence of event-item variants: per special id and base item, each distinct enchantment
 * set with the sources (copies) that showed it and how often it was recorded. Kept in
 * local-variant-evidence.json as a JSON list of Variant; saved when dirty, by saveIfDue each minute.
 */
package dev.sydetor.remote;

import dev.sydetor.persistence.JsonStorage;

import java.util.*;

public final class LocalVariantEvidence {
    public record Variant(String specialItemId, String baseItem, Map<String, Integer> enchantments, List<String> sources,
                          int count, long lastSeen) {}

    private static final String FILE = "local-variant-evidence.json";
    private final JsonStorage storage;
    private final Map<String, Variant> variants = new LinkedHashMap<>();
    private boolean dirty;
    private long lastSave;

    public LocalVariantEvidence(JsonStorage storage) {
        this.storage = storage;
        for (Variant v : storage.load(FILE, Variant[].class, () -> new Variant[0]))
            if (v != null && v.specialItemId() != null && v.enchantments() != null && v.sources() != null)
                variants.put(key(v.specialItemId(), v.baseItem(), v.enchantments()), v);
    }

    /** Records one sighting; true when the source is new for that enchantment set. */
    public synchronized boolean record(String specialItemId, String baseItem, Map<String, Integer> enchantments, String source, long now) {
        String key = key(specialItemId, baseItem, enchantments);
        Variant old = variants.get(key);
        List<String> sources = old == null ? new ArrayList<>() : new ArrayList<>(old.sources());
        boolean fresh = !sources.contains(source);
        if (fresh) sources.add(source);
        variants.put(key, new Variant(specialItemId, baseItem, new TreeMap<>(enchantments), List.copyOf(sources),
            (old == null ? 0 : old.count()) + 1, now));
        dirty = true;
        return fresh;
    }

    public synchronized List<Variant> all() { return List.copyOf(variants.values()); }

    public synchronized void save(long now) {
        if (!dirty) return;
        storage.save(FILE, storage.encode(List.copyOf(variants.values())));
        dirty = false;
        lastSave = now;
    }

    public void saveIfDue(long now) { if (now - lastSave >= 60_000) save(now); }

    private static String key(String specialItemId, String baseItem, Map<String, Integer> enchantments) {
        return specialItemId + "|" + baseItem + "|" + new TreeMap<>(enchantments);
    }
}
