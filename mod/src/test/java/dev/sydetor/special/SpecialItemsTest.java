/*
 * Covers special event items. After the minute tick, the client records copies held in the
 * inventory and infers a canonical form. CanonicalEventItemRepository prefers a verified file, and
 * EventItemConditionEvaluator grades enchantments against the resolved form.
 * LocalCanonicalInference turns recorded evidence into an inferred canonical only when a majority
 * of distinct copies agree, and the repository uses that result only at MEDIUM confidence or
 * above.
 */
package dev.sydetor.special;

import static dev.sydetor.special.EventItemCondition.*;
import static org.junit.jupiter.api.Assertions.*;

import dev.sydetor.canonical.CanonicalConfidence;
import dev.sydetor.persistence.JsonStorage;
import dev.sydetor.remote.LocalCanonicalInference;
import dev.sydetor.remote.LocalVariantEvidence;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import standin.host.Host;

class SpecialItemsTest {
    static final Logger LOG = LoggerFactory.getLogger("test");
    static final String BASE = "minecraft:diamond_sword";
    /**
     * S5 and S4 differ only in sharpness level and serve as competing variants of one item.
     */
    static final Map<String, Integer> S5 = Map.of("minecraft:sharpness", 5), S4 = Map.of("minecraft:sharpness", 4);
    @TempDir Path dir;

    @Test void heldCopiesAreRecordedAndInferredAfterTheMinuteTick() throws Exception {
        var h = Host.start(dir);
        h.join("play.mixelpixel.net");
        for (int i = 0; i < 3; i++) h.give(i, Host.item("{\"id\":\"" + BASE + "\",\"custom\":{\"PublicBukkitValues\":"
                + "{\"core:special-item\":\"winter_event_sword\"}},\"enchantments\":{\"minecraft:sharpness\":5}}"));
        // 1200 ticks is one minute at twenty ticks per second, enough to reach the minute tick
        // that runs inference.
        h.tick(1200);
        h.disconnect();
        var found = Files.readString(dir.resolve("sydetor/discovered-special-items.json"));
        // Three copies sit in slots 0 to 2, and the slot-2 copy is recorded under an inventory
        // key.
        assertTrue(found.contains("winter_event_sword") && found.contains("inventory|2|"), found);
        var inferred = Files.readString(dir.resolve("sydetor/inferred-canonicals.json"));
        // Three agreeing copies produce an inferred canonical at MEDIUM confidence.
        assertTrue(inferred.contains("MEDIUM") && inferred.contains("minecraft:sharpness"), inferred);
    }

    @Test void verifiedFileWinsAndGradesEachBranch() throws Exception {
        Files.writeString(dir.resolve("v.json"), "[{\"specialItemId\":\"e\",\"baseItem\":\"" + BASE + "\",\"enchantments\":"
                + "{\"minecraft:sharpness\":5,\"minecraft:unbreaking\":3},\"buggedVariants\":[{\"minecraft:sharpness\":10}]}]");
        var repo = new CanonicalEventItemRepository(dir.resolve("v.json"), LOG, new InferredCanonicalStore(new JsonStorage(dir, LOG)));
        var r = repo.resolve("e", BASE);
        // The exact verified set is CLEAN. A raised level is MODIFIED, a missing enchantment is
        // DOWNGRADED, and a missing one combined with a changed one is UNKNOWN_VARIANT. A listed
        // bugged variant is BUGGED, and an id the file does not list is UNKNOWN.
        assertEquals(CLEAN, grade(r, Map.of("minecraft:sharpness", 5, "minecraft:unbreaking", 3)));
        assertEquals(MODIFIED, grade(r, Map.of("minecraft:sharpness", 6, "minecraft:unbreaking", 3)));
        assertEquals(DOWNGRADED, grade(r, S5));
        assertEquals(UNKNOWN_VARIANT, grade(r, Map.of("minecraft:sharpness", 6)));
        assertEquals(BUGGED, grade(r, Map.of("minecraft:sharpness", 10)));
        assertEquals(UNKNOWN, grade(repo.resolve("other", BASE), S5));
    }

    @Test void inferenceNeedsAMajorityOfDistinctCopiesAndMediumToBeUsed() {
        var storage = new JsonStorage(dir, LOG);
        var store = new InferredCanonicalStore(storage);
        var repo = new CanonicalEventItemRepository(dir.resolve("none.json"), LOG, store);
        var evidence = new LocalVariantEvidence(storage);
        var inference = new LocalCanonicalInference(repo, store, evidence, LOG);
        for (var s : List.of("a", "b")) evidence.record("e", BASE, S5, s, 0);
        // Two copies each of S5 and S4 form a tie with no majority, so nothing is stored for "e".
        for (var s : List.of("c", "d")) evidence.record("e", BASE, S4, s, 0);
        // two auction sightings of one seller are one copy
        for (var s : List.of("auction|1|3|fp|100|Bob", "auction|2|5|fp|90|Bob", "x")) evidence.record("f", BASE, S5, s, 0);
        inference.runIfDirty(List::of, 0);
        assertTrue(store.get("e", BASE).isEmpty());
        // For "f", the two sightings of one seller plus "x" count as two copies. That gives LOW
        // confidence, too low for the repository to use, so the enchantments resolve to null.
        assertEquals(CanonicalConfidence.LOW, store.get("f", BASE).orElseThrow().provenance().confidence());
        assertNull(repo.resolve("f", BASE).enchantments());
        // Three more S5 copies make five against two. markDirty is needed because runIfDirty does
        // nothing unless the evidence was marked changed.
        for (var s : List.of("g", "h", "i")) evidence.record("e", BASE, S5, s, 0);
        inference.markDirty();
        inference.runIfDirty(List::of, 0);
        assertEquals(CanonicalConfidence.HIGH, repo.resolve("e", BASE).provenance().confidence());
        assertEquals(S5, repo.resolve("e", BASE).enchantments());
    }

    static EventItemCondition grade(CanonicalEventItemRepository.Resolution r, Map<String, Integer> enchantments) {
        // Wraps the enchantments in an observation of event item "e" on the base sword, with no
        // lore lines.
        return EventItemConditionEvaluator.assess(r, new SpecialItemObservation(new SpecialItemIdentity("e",
                SpecialItemIdentity.Kind.EVENT_ITEM), BASE, "n", enchantments, List.of())).condition();
    }
}
