/*
 * Uploads waiting for the backend, kept in upload-queue.json so they survive a restart. The sync
 * thread takes a batch from the head with peek and removes it only after the backend accepted it.
 */
package dev.sydetor.remote;

import dev.sydetor.persistence.JsonStorage;
import dev.sydetor.protocol.v1.ProtocolV1;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps four FIFO lists, one per upload kind. Every method is synchronized on the queue, so adds
 * from other threads cannot interleave with the sync thread's peek and remove.
 */
public final class UploadQueue {
    private static final String FILE = "upload-queue.json";

    /**
     * Encoded directly as the file's JSON. The fields are not final, so the constructor can
     * replace a null list.
     */
    private static final class Pending {
        List<ProtocolV1.ListingObservationDto> observations = new ArrayList<>();
        List<ProtocolV1.VariantEvidenceDto> evidence = new ArrayList<>();
        List<ProtocolV1.PageCaptureDto> pages = new ArrayList<>();
        List<ProtocolV1.CompletedSaleDto> sales = new ArrayList<>();
    }

    public record Batch(List<ProtocolV1.ListingObservationDto> observations, List<ProtocolV1.VariantEvidenceDto> evidence,
                        List<ProtocolV1.PageCaptureDto> pages, List<ProtocolV1.CompletedSaleDto> sales) {}

    private final JsonStorage storage;
    private final Pending pending;

    /**
     * A list missing from the stored file loads as null and is replaced with an empty one, so the
     * other methods can assume non-null lists.
     */
    public UploadQueue(JsonStorage storage) {
        this.storage = storage;
        pending = storage.load(FILE, Pending.class, Pending::new);
        if (pending.observations == null) pending.observations = new ArrayList<>();
        if (pending.evidence == null) pending.evidence = new ArrayList<>();
        if (pending.pages == null) pending.pages = new ArrayList<>();
        if (pending.sales == null) pending.sales = new ArrayList<>();
    }

    /**
     * A null dto throws NullPointerException in the pattern switch; any other type throws
     * IllegalArgumentException.
     */
    public synchronized void add(Object dto) {
        switch (dto) {
            case ProtocolV1.ListingObservationDto o -> pending.observations.add(o);
            case ProtocolV1.VariantEvidenceDto e -> pending.evidence.add(e);
            case ProtocolV1.PageCaptureDto p -> pending.pages.add(p);
            case ProtocolV1.CompletedSaleDto s -> pending.sales.add(s);
            default -> throw new IllegalArgumentException("not an upload: " + dto);
        }
    }

    public synchronized int size() {
        return pending.observations.size() + pending.evidence.size() + pending.pages.size() + pending.sales.size();
    }

    /**
     * Takes up to max from the head of each list independently, as copies that later adds cannot
     * change. With max 200, 500 observations and 3 sales, the batch has 200 observations and 3
     * sales.
     */
    public synchronized Batch peek(int max) {
        return new Batch(head(pending.observations, max), head(pending.evidence, max), head(pending.pages, max), head(pending.sales, max));
    }

    /** Drops the uploads of batch (taken by peek) from the head. */
    public synchronized void remove(Batch batch) {
        // Clears by count, not by identity. This holds because add only appends and only remove
        // shrinks from the head, so the first n entries are still the peeked ones. Removing the
        // same batch twice would drop newer entries.
        pending.observations.subList(0, batch.observations().size()).clear();
        pending.evidence.subList(0, batch.evidence().size()).clear();
        pending.pages.subList(0, batch.pages().size()).clear();
        pending.sales.subList(0, batch.sales().size()).clear();
    }

    /**
     * Writes the whole queue on each call; nothing tracks whether it changed.
     */
    public synchronized void save() { storage.save(FILE, storage.encode(pending)); }

    /**
     * Returns an immutable copy of the first min(max, size) entries.
     */
    private static <T> List<T> head(List<T> list, int max) { return List.copyOf(list.subList(0, Math.min(max, list.size()))); }
}
