/*
 * Runs RemoteSyncService against a local BackendServer that serves JSON files from a temporary
 * directory and records what it receives. The first test uploads an observation, reads back
 * listings, canonicals, deal alerts and release data, then queues an upload while the backend is
 * down and drains the queue after a restart. Other tests carry deals and an update notice through
 * the client into chat, check UpdateNotice rules, and check NetworkSettings validation of the
 * backend address. The address is passed through the sydetor.backend system property, which each
 * test clears in finally so later tests do not inherit it.
 */
package dev.sydetor.remote;

import dev.sydetor.market.ItemAppearance;
import dev.sydetor.market.MarketModels;
import dev.sydetor.persistence.JsonStorage;
import dev.sydetor.protocol.v1.ProtocolV1;
import dev.sydetor.special.InferredCanonicalStore;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.slf4j.LoggerFactory;
import standin.backend.BackendServer;

import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.function.Supplier;

import static org.junit.jupiter.api.Assertions.*;

class RemoteSyncTest {
    static final org.slf4j.Logger LOG = LoggerFactory.getLogger("test");

    /**
     * Every call builds a new service on the given storage, so the installation identity and the
     * upload queue outlive one instance. The backend comes from the system properties and
     * environment, with the third argument false.
     */
    static RemoteSyncService connect(JsonStorage storage, InferredCanonicalStore inferred) {
        URI backend = NetworkSettings.resolve(System.getProperties(), System.getenv(), false).backend().orElseThrow();
        return new RemoteSyncService(backend, new InstallationIdentity(storage), new UploadQueue(storage), inferred,
                new HttpBackendTransport(backend, "SydeTor/1.0.0"), LOG, "1.0.0", System::currentTimeMillis, storage);
    }

    static MarketModels.AuctionListing listing(String id) {
        var appearance = new HashMap<String, String>();
        // Fills the appearance map from an item with a red bold name and model data 3. The upload
        // must turn these into a styled name and a model reference.
        ItemAppearance.put(appearance, standin.host.Host.item("{\"id\":\"minecraft:diamond_axe\",\"name\":\"Axe\",\"color\":\"FF5555\",\"bold\":true,\"modelData\":3}"), "minecraft:diamond_axe");
        var item = new MarketModels.ItemSnapshot("minecraft:diamond_axe", "Axe", "Axe", 1, "", appearance, Map.of(), List.of(),
                null, MarketModels.Classification.NORMAL_ITEM, "fp", null, null);
        return new MarketModels.AuctionListing(id, 1, "Bob", 500L, null, 60, 1, item, "Auktionshaus", List.of(), id);
    }

    /**
     * Remote reads fill in asynchronously. This polls up to 100 times, 50 ms apart (about five
     * seconds), until the snapshot is FRESH, and fails the test otherwise.
     */
    static <T> GlobalMarketData.Snapshot<T> fresh(Supplier<GlobalMarketData.Snapshot<T>> read) throws InterruptedException {
        for (int i = 0; i < 100; i++, Thread.sleep(50)) if (read.get().state() == GlobalMarketData.State.FRESH) return read.get();
        return fail("never fresh");
    }

    @Test void syncsWithBackendAndQueuesWhileItIsDown(@TempDir Path dir) throws Exception {
        var data = Files.createDirectories(dir.resolve("backend"));
        // Deal 7 is STRONG and deal 8 is FAIR. Only 7 is expected among the alerts read below.
        Files.writeString(data.resolve("deals.json"), "[{\"listingId\":7,\"grade\":\"STRONG\"},{\"listingId\":8,\"grade\":\"FAIR\"}]");
        Files.writeString(data.resolve("release.json"), "{\"version\":\"1.1.0\",\"changelogUrl\":\"/changes\"}");
        Files.writeString(data.resolve("canonicals.json"), "[{\"specialItemId\":\"axe\",\"baseItem\":\"minecraft:diamond_axe\","
                + "\"status\":\"INFERRED\",\"confidence\":\"HIGH\",\"enchantments\":{\"sharpness\":5},\"revision\":3}]");
        // The market value for fingerprint "fp" is 1000. The uploaded listing costs 500, which
        // gives the 50% discount checked below.
        Files.writeString(data.resolve("markets.json"), "{\"fp\":{\"estimatedMarketValue\":{\"value\":1000}}}");
        var storage = new JsonStorage(dir.resolve("sydetor"), LOG);
        var inferred = new InferredCanonicalStore(storage);
        // Port 0 binds any free port. The port is kept so the restarted server below listens at
        // the same address the service already uses.
        var backend = new BackendServer(0, data).start();
        int port = backend.port();
        System.setProperty("sydetor.backend", "http://127.0.0.1:" + port);
        try {
            var sync = connect(storage, inferred);
            sync.start();
            sync.enqueueListing(listing("a"));
            // Waiting on sync() lets the round finish before status and received observations are
            // checked.
            sync.sync().get();
            assertTrue(sync.status().online() && sync.status().enrolled());
            assertEquals(1, backend.received("observations").size());
            var item = backend.received("observations").getFirst().getAsJsonObject().getAsJsonObject("item");
            // Colour FF5555 becomes §c and bold becomes §l in front of the name, and model data 3
            // becomes "f=3".
            assertEquals(List.of("§c§lAxe", "f=3"), List.of(item.get("styledName").getAsString(), item.get("modelRef").getAsString()));
            assertEquals(50.0, fresh(() -> sync.listings("fp")).value().listings().getFirst().valuation().discountPercent());
            // Canonicals fetched from the backend land in the shared InferredCanonicalStore.
            assertEquals(5, inferred.get("axe", "minecraft:diamond_axe").orElseThrow().enchantments().get("sharpness"));
            assertEquals(List.of(7L), fresh(sync::alerts).value().deals().stream().map(ProtocolV1.DealDto::listingId).toList());
            // The changelog URL in release.json is relative, and check resolves it against the
            // backend base address.
            var notice = UpdateNotice.check(true, "1.0.0", null, fresh(sync::latestRelease).value(), null, "http://127.0.0.1:" + port);
            assertEquals(URI.create("http://127.0.0.1:" + port + "/changes"), notice.orElseThrow().page());

            // With the server closed, the sync round marks the service offline and leaves listing
            // b queued as one pending upload.
            backend.close();
            sync.enqueueListing(listing("b"));
            sync.sync().get();
            assertFalse(sync.status().online());
            assertEquals(1, sync.status().pendingUploads());
            sync.close();

            // A new service on the same storage sends b on its first sync. The new server receives
            // b first, so a, already accepted, is not sent again.
            backend = new BackendServer(port, data).start();
            var restarted = connect(storage, inferred);
            restarted.sync().get();
            assertEquals(0, restarted.status().pendingUploads());
            assertEquals("b", backend.received("observations").getFirst().getAsJsonObject().get("observationId").getAsString());
            restarted.close();
        } finally {
            backend.close();
            System.clearProperty("sydetor.backend");
        }
    }

    @Test void strongDealAndUpdateReachChatThroughTheClient(@TempDir Path dir) throws Exception {
        var data = Files.createDirectories(dir.resolve("backend"));
        // Deal 6 has no price, quantity, market value, confidence or liquidity. The test expects
        // only the complete deal 7 to be announced.
        Files.writeString(data.resolve("deals.json"), "[{\"displayName\":\"Odd\",\"discountPercent\":80,\"netProfit\":39000,\"grade\":\"STRONG\",\"listingId\":6},"
                + "{\"displayName\":\"Blade\",\"price\":10000,\"quantity\":1,\"marketValue\":50000,"
                + "\"discountPercent\":80,\"netProfit\":39000,\"grade\":\"STRONG\",\"confidence\":\"HIGH\",\"liquidity\":\"HIGH\",\"listingId\":7}]");
        Files.writeString(data.resolve("release.json"), "{\"version\":\"1.1.0\",\"minecraftVersion\":\"1.21.10\",\"changelogUrl\":\"/changes\"}");
        try (var backend = new BackendServer(0, data).start()) {
            System.setProperty("sydetor.backend", "http://127.0.0.1:" + backend.port());
            var h = standin.host.Host.start(dir);
            h.join("play.mixelpixel.net");
            // Ticks the client in bursts of 200, sleeping 100 ms between bursts, up to 50 times or
            // until two chat lines have arrived.
            for (int i = 0; i < 50 && h.chatLog().size() < 2; i++, Thread.sleep(100)) h.tick(200);
            assertTrue(h.chatLog().stream().anyMatch(l -> l.startsWith("STRONG DEAL: Blade ×1 · ask 10000")), h.chatLog().toString());
            assertTrue(h.chatLog().stream().noneMatch(l -> l.startsWith("STRONG DEAL: Odd")), h.chatLog().toString());
            assertTrue(h.chatLog().stream().anyMatch(l -> l.contains("1.1.0 is available (you have 1.0.0)")), h.chatLog().toString());
            h.stop();
        } finally {
            System.clearProperty("sydetor.backend");
        }
    }

    @Test void updateNoticeOncePerNewerVersionForThisMinecraft() {
        var r = new ProtocolV1.ReleaseResponse(new ProtocolV1.ReleaseDto("1.10.0", "stable", "1.21.5", null, null, 0, null,
                "https://dl.example/m.jar", null, null, 0, 1, 1, null), 0);
        // "1.10.0" counts as newer than "1.9.2", so versions are compared by number and not as
        // text. With no download page given, the jar URL is used.
        assertEquals(URI.create("https://dl.example/m.jar"), UpdateNotice.check(true, "1.9.2", "1.21.5", r, null, null).orElseThrow().page());
        // When the fifth argument already names 1.10.0, no notice is given again.
        assertTrue(UpdateNotice.check(true, "1.9.2", "1.21.5", r, "1.10.0", null).isEmpty());
        assertTrue(UpdateNotice.check(true, "1.10.0", "1.21.5", r, null, null).isEmpty());
        // A release built for another Minecraft version, or a disabled first flag, gives no
        // notice.
        assertTrue(UpdateNotice.check(true, "1.9.2", "1.20.1", r, null, null).isEmpty());
        assertTrue(UpdateNotice.check(false, "1.9.2", "1.21.5", r, null, null).isEmpty());
    }

    @Test void networkSettingsNeedANamedHttpBackend() {
        var props = new Properties();
        // With nothing set, the result is disabled even when the third argument is true.
        assertFalse(NetworkSettings.resolve(props, Map.of(), true).enabled());
        assertEquals(URI.create("https://m.example"),
                NetworkSettings.resolve(props, Map.of("SYDETOR_BACKEND", "https://m.example"), false).backend().orElseThrow());
        props.setProperty("sydetor.backend", "http://m.example");
        // With the flag false, the http property gives a disabled result even though the
        // environment holds an https address, so the property is taken over the environment. With
        // the flag true, the same http address is enabled, while ftp is refused.
        assertFalse(NetworkSettings.resolve(props, Map.of("SYDETOR_BACKEND", "https://x.example"), false).enabled());
        assertTrue(NetworkSettings.resolve(props, Map.of(), true).enabled());
        props.setProperty("sydetor.backend", "ftp://m.example");
        assertFalse(NetworkSettings.resolve(props, Map.of(), true).enabled());
    }
}
