/*
 * Special items seen in inventory, containers, auctions or the debugger, one Entry per special id
 * and base item, kept in discovered-special-items.json (a JSON list of Entry) with the distinct
 * sources that showed it. A source new this session is added and handed to the holding listener
 * (variant evidence). The file is written when dirty, by saveIfDue every 30 s.
 */
package dev.sydetor.special;

import dev.sydetor.persistence.JsonStorage;

import java.util.*;
import java.util.function.BiConsumer;

import net.minecraft.world.item.ItemStack;

public final class DiscoveredSpecialItemRegistry {
    public record Entry(String specialItemId, String baseItem, String displayName, Map<String, Integer> enchantments,
                        List<String> sources, long firstSeen, long lastSeen) {}

    private static final String FILE = "discovered-special-items.json";
    private final JsonStorage storage;
    private final Map<String, Entry> entries = new LinkedHashMap<>();
    private final Map<String, Set<String>> sessionSources = new HashMap<>();
    private BiConsumer<SpecialItemObservation, String> holdingListener = (observation, source) -> {};
    private boolean dirty;
    private long lastSave = System.currentTimeMillis();

    /** canonicalEvents is part of the wiring only: discovery itself needs no canonical data. */
    public DiscoveredSpecialItemRegistry(JsonStorage storage, CanonicalEventItemRepository canonicalEvents) {
        this.storage = storage;
        for (Entry entry : storage.load(FILE, Entry[].class, () -> new Entry[0]))
            if (entry != null && entry.specialItemId() != null) entries.put(entry.specialItemId() + "|" + entry.baseItem(), entry);
    }

    public void setHoldingListener(BiConsumer<SpecialItemObservation, String> listener) { holdingListener = listener; }

    /** The item debugger's look; each distinct stack is its own source. */
    public void observe(ItemStack stack) { observe(stack, "debugger|" + ItemStack.hashItemAndComponents(stack)); }

    public void observe(ItemStack stack, String source) {
        SpecialItemIdentityExtractor.extract(stack).ifPresent(id -> observe(SpecialItemObservation.from(stack, id), source));
    }

    public synchronized void observe(SpecialItemObservation observation, String source) {
        String key = observation.identity().specialItemId() + "|" + observation.baseMinecraftItem();
        if (!sessionSources.computeIfAbsent(key, k -> new HashSet<>()).add(source)) return;
        long now = System.currentTimeMillis();
        Entry old = entries.get(key);
        Set<String> sources = new LinkedHashSet<>(old == null || old.sources() == null ? List.of() : old.sources());
        sources.add(source);
        entries.put(key, new Entry(observation.identity().specialItemId(), observation.baseMinecraftItem(), observation.displayName(),
            observation.enchantments(), List.copyOf(sources), old == null ? now : old.firstSeen(), now));
        dirty = true;
        holdingListener.accept(observation, source);
    }

    public synchronized void clearSessionSources() { sessionSources.clear(); }

    public synchronized void save() {
        if (!dirty) return;
        storage.save(FILE, storage.encode(List.copyOf(entries.values())));
        dirty = false;
        lastSave = System.currentTimeMillis();
    }

    public void saveIfDue() { if (System.currentTimeMillis() - lastSave >= 30_000) save(); }

    public synchronized List<Entry> entries() { return List.copyOf(entries.values()); }
}
