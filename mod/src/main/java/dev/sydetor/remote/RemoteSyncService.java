/*
 * The backend connection. A background thread enrols once, sends the upload queue (listings,
 * evidence, pages, sales) and pulls canonical data into the inferred store every 15 seconds or
 * on sync(). Reads of the GlobalMarketData view return the cached snapshot at once and refetch in
 * the background when it is older than 30 seconds. Reports are sent at once and their status kept.
 */
package dev.sydetor.remote;

import dev.sydetor.canonical.CanonicalConfidence;
import dev.sydetor.canonical.CanonicalProvenance;
import dev.sydetor.market.MarketModels;
import dev.sydetor.persistence.JsonStorage;
import dev.sydetor.protocol.v1.ProtocolV1;
import dev.sydetor.special.InferredCanonicalStore;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.LongSupplier;

import org.slf4j.Logger;

/**
 * Implements the GlobalMarketData reads through a cache keyed by request path, and does uploads
 * and canonical pulls in runSync. runSync is synchronized, so a scheduled run and a sync() call
 * never overlap. Reads and submitReport do not take that lock.
 */
public final class RemoteSyncService implements GlobalMarketData {
    /**
     * message is null after a successful sync and holds the failure text after a failed one.
     * lastSyncAt is the clock time of the last run that fully succeeded.
     */
    public record Status(boolean online, boolean enrolled, int pendingUploads, long lastSyncAt, String message) {}

    public record ReportOutcome(boolean accepted, String message) {}

    /**
     * Stored in remote-sync.json: the canonical revision to pull from next, and the last report
     * status for each special id.
     */
    private record Saved(long canonicalRevision, Map<String, String> reports) {}

    private static final String FILE = "remote-sync.json";
    /**
     * A snapshot whose fetchedAt is at least this old is served as CACHED and starts one
     * background refetch.
     */
    private static final long FRESH_MILLIS = 30_000;
    private final URI backend;
    private final InstallationIdentity identity;
    private final UploadQueue queue;
    private final InferredCanonicalStore inferred;
    private final HttpBackendTransport transport;
    private final Logger logger;
    private final String version;
    private final LongSupplier clock;
    private final JsonStorage storage;
    /**
     * Both pool threads are daemons with the same name, so a market read can run beside a sync and
     * neither thread keeps the JVM alive.
     */
    private final ScheduledExecutorService executor = Executors.newScheduledThreadPool(2, r -> {
        var thread = new Thread(r, "sydetor-sync");
        thread.setDaemon(true);
        return thread;
    });
    /**
     * Maps a request path, query included, to its last snapshot. Each distinct encoded query is
     * its own entry.
     */
    private final Map<String, Snapshot<?>> cache = new ConcurrentHashMap<>();
    /**
     * Holds the paths whose fetch is in flight, so a path has at most one fetch running at a time.
     */
    private final Set<String> loading = ConcurrentHashMap.newKeySet();
    private final Map<String, String> reports = new ConcurrentHashMap<>();
    /**
     * canonicalRevision is the since cursor for /canonicals. It is restored from disk, so a
     * restart resumes the pull instead of starting from 0.
     */
    private volatile long canonicalRevision, lastSyncAt;
    private volatile boolean online;
    private volatile String message = "Verbinde…";

    public RemoteSyncService(URI backend, InstallationIdentity identity, UploadQueue queue, InferredCanonicalStore inferred,
                             HttpBackendTransport transport, Logger logger, String version, LongSupplier clock, JsonStorage storage) {
        this.backend = backend; this.identity = identity; this.queue = queue; this.inferred = inferred;
        this.transport = transport; this.logger = logger; this.version = version; this.clock = clock; this.storage = storage;
        // A missing file starts at revision 0 with no reports. The stored reports map may be
        // absent, so it is null-checked.
        var saved = storage.load(FILE, Saved.class, () -> new Saved(0, Map.of()));
        canonicalRevision = saved.canonicalRevision();
        if (saved.reports() != null) reports.putAll(saved.reports());
    }

    /**
     * The first run starts at once; each later run starts 15 s after the previous one finishes.
     */
    public void start() { executor.scheduleWithFixedDelay(this::runSync, 0, 15, TimeUnit.SECONDS); }

    /** Runs a sync now on the background thread. */
    public Future<?> sync() { return executor.submit(this::runSync); }

    /**
     * shutdownNow interrupts running work. queue.save then writes whatever is still pending, so
     * unsent uploads reload on the next start.
     */
    public void close() {
        executor.shutdownNow();
        queue.save();
    }

    public Status status() { return new Status(online, identity.enrolled(), queue.size(), lastSyncAt, message); }

    /**
     * Enrols if needed, drains the queue batch by batch, then pulls canonicals. Any failure marks
     * the service offline and ends the run: batches already removed stay removed, and the failing
     * one stays queued for the next run. The queue is saved in every case.
     */
    private synchronized void runSync() {
        try {
            enrol();
            // Re-peeks after each remove until all four lists come back empty, so 450 observations
            // go out as 200, 200 and 50.
            for (var b = queue.peek(200); !(b.observations().isEmpty() && b.evidence().isEmpty() && b.pages().isEmpty()
                    && b.sales().isEmpty()); b = queue.peek(200)) {
                long now = clock.getAsLong();
                // Observations, evidence and pages share one request, and sales go in a second
                // one. If /observations succeeds and /sales throws, the batch stays queued and its
                // observations are posted again next run.
                if (!(b.observations().isEmpty() && b.evidence().isEmpty() && b.pages().isEmpty()))
                    transport.post("/observations", identity.token(), new ProtocolV1.ObservationBatchRequest(ProtocolV1.VERSION,
                            version, now, b.observations(), b.evidence(), b.pages()), ProtocolV1.BatchResponse.class);
                if (!b.sales().isEmpty()) transport.post("/sales", identity.token(), new ProtocolV1.CompletedSalesRequest(
                        ProtocolV1.VERSION, version, now, b.sales()), ProtocolV1.BatchResponse.class);
                // Reached only after both posts returned, so a failed post leaves the batch at the
                // head.
                queue.remove(b);
            }
            syncCanonicals();
            // Reached only when every batch and every canonical page succeeded.
            online = true; lastSyncAt = clock.getAsLong(); message = null;
        } catch (IOException | RuntimeException e) {
            online = false; message = "Backend nicht erreichbar: " + why(e);
            logger.debug("Backend sync with {} failed", backend, e);
        } finally {
            queue.save();
        }
    }

    /**
     * The enrol request carries no token. Its response goes to identity.store, and
     * identity.token() is sent on every call after that.
     */
    private void enrol() throws IOException {
        if (!identity.enrolled()) identity.store(transport.post("/enroll", null,
                new ProtocolV1.EnrollmentRequest(ProtocolV1.VERSION, version), ProtocolV1.EnrollmentResponse.class));
    }

    /**
     * Pages through /canonicals from the stored revision. Each usable entry is written into the
     * inferred store with a SERVER provenance.
     */
    private void syncCanonicals() throws IOException {
        for (boolean more = true; more; ) {
            var r = transport.get("/canonicals?since=" + canonicalRevision, identity.token(), ProtocolV1.SyncResponse.class);
            for (var c : r.canonicals() == null ? List.<ProtocolV1.CanonicalDto>of() : r.canonicals()) {
                // Entries without an id or enchantments are skipped and do not stop the page.
                if (c.specialItemId() == null || c.enchantments() == null) continue;
                inferred.put(new InferredCanonicalStore.Inferred(c.specialItemId(), c.baseItem(), c.enchantments(),
                        new CanonicalProvenance(CanonicalProvenance.Source.SERVER,
                                named(CanonicalProvenance.Status.class, c.status(), CanonicalProvenance.Status.INFERRED),
                                named(CanonicalConfidence.class, c.confidence(), CanonicalConfidence.NONE),
                                c.evidence() == null ? 0 : c.evidence().distinctCopies(), "Backend"), c.computedAt()));
            }
            // Stops when the server reports no more pages or the revision did not advance.
            // Example: with the cursor at 10, a response at 15 with hasMore asks again since=15; a
            // second response at 15 stops the loop.
            more = r.hasMore() && r.canonicalRevision() > canonicalRevision;
            canonicalRevision = Math.max(canonicalRevision, r.canonicalRevision());
        }
        // Persists the advanced cursor, together with the reports, once per completed pull.
        save();
    }

    /**
     * Listings without a price are not queued.
     */
    public void enqueueListing(MarketModels.AuctionListing l) {
        if (l.price() != null) queue.add(new ProtocolV1.ListingObservationDto(l.uniqueObservedId(), l.observedAt(), l.screenTitle(),
                null, l.price(), l.quantity(), l.remainingSeconds(), l.seller(), item(l.itemSnapshot()), null, l.listingHash()));
    }

    public void enqueueSale(MarketModels.Sale sale, MarketModels.AuctionListing listing) {
        // The cause is always LISTING_GONE. Item details are sent only when the vanished listing
        // is known.
        queue.add(new ProtocolV1.CompletedSaleDto(sale.saleId(), sale.observationId(), sale.soldAt(), sale.price(),
                sale.quantity(), "LISTING_GONE", listing == null ? null : item(listing.itemSnapshot())));
    }

    public void enqueuePage(MarketModels.PageCapture p) {
        queue.add(new ProtocolV1.PageCaptureDto(p.category(), p.page(), p.totalPages(), p.observedAt(), p.listingCount(),
                p.complete(), p.refs() == null ? List.of() : p.refs()));
    }

    public void enqueueEvidence(String specialItemId, String baseItem, Map<String, Integer> enchantments, String source) {
        queue.add(new ProtocolV1.VariantEvidenceDto(specialItemId, baseItem, enchantments, source, clock.getAsLong()));
    }

    /**
     * Sent at once on the caller's thread, not queued, enrolling first if needed. On success the
     * status replaces any earlier one for that special id and is persisted. On failure it returns
     * accepted false with the error text and stores nothing.
     */
    public ReportOutcome submitReport(ReportDraft d) {
        try {
            enrol();
            var r = transport.post("/reports", identity.token(), new ProtocolV1.ReportRequest(ProtocolV1.VERSION, version,
                    d.specialItemId(), d.baseItem(), d.enchantments(), d.reason(), d.note(), d.clientCondition(),
                    d.canonicalSource(), canonicalRevision), ProtocolV1.ReportResponse.class);
            reports.put(d.specialItemId(), r.status());
            save();
            return new ReportOutcome(true, r.status());
        } catch (IOException | RuntimeException e) {
            return new ReportOutcome(false, why(e));
        }
    }

    /** Status of the last report sent for the item, or null. */
    public String reportState(String specialItemId) { return reports.get(specialItemId); }

    @Override public Snapshot<ProtocolV1.MarketItemResponse> market(String marketKey) {
        return read("/market?key=" + enc(marketKey), ProtocolV1.MarketItemResponse.class);
    }

    @Override public Snapshot<ProtocolV1.ListingsResponse> listings(String marketKey) {
        return read("/listings?key=" + enc(marketKey), ProtocolV1.ListingsResponse.class);
    }

    @Override public Snapshot<ProtocolV1.MarketSearchResponse> search(String query, Sort sort) {
        // The sort is appended in its string form, unencoded.
        return read("/search?q=" + enc(query) + "&sort=" + sort, ProtocolV1.MarketSearchResponse.class);
    }

    @Override public Snapshot<ProtocolV1.DealsResponse> deals() { return read("/deals", ProtocolV1.DealsResponse.class); }

    @Override public Snapshot<ProtocolV1.DealsResponse> alerts() { return read("/alerts", ProtocolV1.DealsResponse.class); }

    @Override public Snapshot<ProtocolV1.ReleaseResponse> latestRelease() {
        return read("/releases/latest", ProtocolV1.ReleaseResponse.class);
    }

    /** fetchedAt is the last attempt, so a failing backend is asked again only after FRESH_MILLIS. */
    @SuppressWarnings("unchecked")
    private <T> Snapshot<T> read(String path, Class<T> type) {
        var s = (Snapshot<T>) cache.get(path);
        boolean stale = s == null || clock.getAsLong() - s.fetchedAt() >= FRESH_MILLIS;
        // loading.add is false when a fetch of this path is already running, so concurrent stale
        // reads schedule only one task.
        if (stale && loading.add(path)) executor.execute(() -> {
            try {
                cache.put(path, new Snapshot<>(State.FRESH, transport.get(path, identity.token(), type), clock.getAsLong()));
            } catch (IOException | RuntimeException e) {
                // On failure the old value is kept and labelled CACHED, or the result is
                // UNAVAILABLE when nothing was ever fetched. fetchedAt becomes now either way, so
                // a failing path is retried only after FRESH_MILLIS.
                var old = cache.get(path);
                cache.put(path, new Snapshot<>(old == null || old.value() == null ? State.UNAVAILABLE : State.CACHED,
                        old == null ? null : old.value(), clock.getAsLong()));
            } finally {
                loading.remove(path);
            }
        });
        // The first read of a path returns LOADING while its fetch runs; later reads see the
        // result.
        if (s == null) return Snapshot.of(State.LOADING);
        // A stale snapshot with a value is relabelled CACHED and keeps its fetchedAt. A stale
        // snapshot without a value is returned as stored.
        return stale && s.value() != null ? new Snapshot<>(State.CACHED, s.value(), s.fetchedAt()) : s;
    }

    /**
     * Enum fields are sent by name. The event fields are null for a non-event item, and the
     * appearance fields are read from the metadata map.
     */
    private static ProtocolV1.ItemDto item(MarketModels.ItemSnapshot s) {
        if (s == null) return null;
        var event = s.eventItem();
        return new ProtocolV1.ItemDto(s.itemId(), s.plainName(), s.classification() == null ? null : s.classification().name(),
                event == null ? null : event.specialItemId(), s.enchantments(), s.fingerprint(),
                event == null || event.confidence() == null ? null : event.confidence().name(),
                s.metadata().get("appearanceStyledName"), s.metadata().get("appearanceModelRef"));
    }

    private void save() { storage.save(FILE, storage.encode(new Saved(canonicalRevision, Map.copyOf(reports)))); }

    /**
     * A null or unknown name yields the fallback, so an unfamiliar server value becomes, for
     * example, INFERRED or NONE instead of failing the sync.
     */
    private static <E extends Enum<E>> E named(Class<E> type, String name, E fallback) {
        try { return name == null ? fallback : Enum.valueOf(type, name); } catch (IllegalArgumentException e) { return fallback; }
    }

    /**
     * null encodes as an empty parameter. UTF-8 form encoding turns spaces into '+'.
     */
    private static String enc(String s) { return URLEncoder.encode(s == null ? "" : s, StandardCharsets.UTF_8); }

    /**
     * Uses the exception's simple class name when it has no message.
     */
    private static String why(Exception e) { return e.getMessage() == null ? e.getClass().getSimpleName() : e.getMessage(); }
}
