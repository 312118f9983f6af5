/* Market history repository (being written by issue 6 owner; signatures final). */
package dev.sydetor.market;

import dev.sydetor.special.CanonicalEventItemRepository;

import java.nio.file.Path;

import org.slf4j.Logger;

public final class JsonMarketRepository {
    public JsonMarketRepository(Path dir, Logger logger, CanonicalEventItemRepository canonicalEvents) {}
}
