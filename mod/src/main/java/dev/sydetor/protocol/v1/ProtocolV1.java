/*
 * Defines the version 1 wire contract between client and server as a set of records nested in one
 * holder class. It has constants for the protocol number and path prefix. Client-sent records
 * carry listing observations, page captures, variant evidence, completed sales, enrollment,
 * registration and reports. Server-sent records carry batch results, canonical sync data, market
 * statistics, listings, deals, search hits, price history, releases and errors. Many records add
 * shorter constructors that fill trailing components with null, an empty list or zero, so callers
 * can leave those components out. The only logic is the valuation arithmetic in ListingValueDto.of
 * and the copy-with helpers that build new instances with one component replaced.
 */
package dev.sydetor.protocol.v1;

import dev.sydetor.market.MarketValue;

import java.util.List;
import java.util.Map;

/**
 * Holder for the protocol constants and nested record types; it has no state of its own.
 */
public final class ProtocolV1 {
    /**
     * The private constructor stops anyone from creating instances, so the class is used only
     * through its static members and nested types.
     */
    private ProtocolV1() {
    }

    public static final int VERSION = 1;
    /**
     * Both this and VERSION equal 1, so the version range that these constants describe is the
     * single value 1.
     */
    public static final int MIN_SUPPORTED_VERSION = 1;
    /**
     * Path prefix string for version 1 endpoints; it begins with a slash and has no trailing
     * slash.
     */
    public static final String BASE_PATH = "/v1";

    /**
     * Describes one item as the client parsed it. Enchantments map names to levels, and styledName
     * and modelRef are the two optional trailing components.
     */
    public record ItemDto(
            String itemId,
            String displayName,
            String classification,
            String specialItemId,
            Map<String, Integer> enchantments,
            String clientFingerprint,
            String parsingConfidence,
            String styledName,
            String modelRef) {
        /**
         * Seven-argument form that leaves styledName and modelRef null, so code that builds items
         * without those details still compiles.
         */
        public ItemDto(
                String itemId,
                String displayName,
                String classification,
                String specialItemId,
                Map<String, Integer> enchantments,
                String clientFingerprint,
                String parsingConfidence) {
            this(
                    itemId,
                    displayName,
                    classification,
                    specialItemId,
                    enchantments,
                    clientFingerprint,
                    parsingConfidence,
                    null,
                    null);
        }
    }

    /**
     * One sighting of a listing. Page and remainingSeconds are boxed Integers, so they may be null
     * when unknown, while price is a long and quantity an int and cannot be null.
     */
    public record ListingObservationDto(
            String observationId,
            long observedAt,
            String category,
            Integer page,
            long price,
            int quantity,
            Integer remainingSeconds,
            String seller,
            ItemDto item,
            String remainingPrecision,
            String listingRef) {
        /**
         * Nine-argument form that sets remainingPrecision and listingRef to null and passes
         * everything else through unchanged.
         */
        public ListingObservationDto(
                String observationId,
                long observedAt,
                String category,
                Integer page,
                long price,
                int quantity,
                Integer remainingSeconds,
                String seller,
                ItemDto item) {
            this(
                    observationId,
                    observedAt,
                    category,
                    page,
                    price,
                    quantity,
                    remainingSeconds,
                    seller,
                    item,
                    null,
                    null);
        }
    }

    /**
     * Records one captured page of a category, with its position out of totalPages, how many
     * listings it held and whether the capture was complete.
     */
    public record PageCaptureDto(
            String category,
            int page,
            int totalPages,
            long observedAt,
            int listingCount,
            boolean complete,
            List<String> refs) {
        /**
         * Uses List.of() for refs, so a capture built this way carries an empty list rather than
         * null and consumers can iterate it without a null check.
         */
        public PageCaptureDto(
                String category,
                int page,
                int totalPages,
                long observedAt,
                int listingCount,
                boolean complete) {
            this(category, page, totalPages, observedAt, listingCount, complete, List.of());
        }
    }

    /**
     * Links a special item id to a base item and enchantment set, along with where that link was
     * observed and when.
     */
    public record VariantEvidenceDto(
            String specialItemId,
            String baseItem,
            Map<String, Integer> enchantments,
            String source,
            long observedAt) {
    }

    /**
     * Upload envelope that pairs the protocol version and client version with the send time and
     * three lists: observations, variant evidence and page captures.
     */
    public record ObservationBatchRequest(
            int protocolVersion,
            String clientVersion,
            long sentAt,
            List<ListingObservationDto> observations,
            List<VariantEvidenceDto> variantEvidence,
            List<PageCaptureDto> pageCaptures) {
        /**
         * Defaults pageCaptures to an empty List.of(), so the batch always has a non-null
         * page-capture list even when the caller supplies none.
         */
        public ObservationBatchRequest(
                int protocolVersion,
                String clientVersion,
                long sentAt,
                List<ListingObservationDto> observations,
                List<VariantEvidenceDto> variantEvidence) {
            this(protocolVersion, clientVersion, sentAt, observations, variantEvidence, List.of());
        }
    }

    /**
     * Per-item outcome in a batch reply, keyed by id with a status and a reason string.
     */
    public record ItemResult(
            String id,
            String status,
            String reason) {
    }
    /**
     * Reply to an upload. It gives separate counts of accepted, duplicate and rejected entries,
     * details for the rejected ones, and the server clock.
     */
    public record BatchResponse(
            int accepted,
            int duplicates,
            int rejected,
            List<ItemResult> rejectedItems,
            long serverTime) {
    }

    /**
     * A finished sale as the client reports it. clientSaleId and observationId let it be matched
     * to earlier data, and paidPrice uses the same long type as listing prices.
     */
    public record CompletedSaleDto(
            String clientSaleId,
            String observationId,
            long soldAt,
            long paidPrice,
            int quantity,
            String source,
            ItemDto item) {
    }

    /**
     * Envelope for sending completed sales, with the same version and send-time header fields as
     * the observation batch.
     */
    public record CompletedSalesRequest(
            int protocolVersion,
            String clientVersion,
            long sentAt,
            List<CompletedSaleDto> sales) {
    }

    /**
     * First handshake message; it carries only the protocol and client version.
     */
    public record EnrollmentRequest(
            int protocolVersion,
            String clientVersion) {
    }

    /**
     * Reply to enrollment, giving an installation id and a token.
     */
    public record EnrollmentResponse(
            String installationId,
            String token) {
    }

    /**
     * Alternative handshake that adds an installKey to the version fields.
     */
    public record RegistrationRequest(
            int protocolVersion,
            String clientVersion,
            String installKey) {
    }

    /**
     * Reply to registration, giving the server's protocol version and a token.
     */
    public record RegistrationResponse(
            int protocolVersion,
            String token) {
    }

    /**
     * Aggregated support figures behind a canonical item. Counts are ints, weighted supports and
     * fractions are doubles, and firstSeen and lastSeen are long timestamps.
     */
    public record EvidenceDto(
            int distinctCopies,
            double totalSupport,
            double exactSupport,
            double descendantSupport,
            double explainedSupport,
            double explainedFraction,
            double additionSupport,
            double removalSupport,
            double levelChangeSupport,
            double unexplainedSupport,
            int distinctSellers,
            int distinctHolders,
            int distinctReporters,
            double diversity,
            double gapToSecond,
            double baseAmbiguity,
            long firstSeen,
            long lastSeen,
            int variantCount,
            int contradictoryVariants) {
    }

    /**
     * Summarises one kind of difference from a definition as lists of added, removed and changed
     * entries, a relation label and the number of copies that show it.
     */
    public record ModificationDto(
            List<String> added,
            List<String> removed,
            List<String> changed,
            String relation,
            int copies) {
    }

    /**
     * Copy counts for a definition split into categories, plus seller and source counts, a
     * diversity score, a time range and the most common modifications.
     */
    public record DefinitionEvidenceDto(
            int copies,
            int exactCopies,
            int descendantCopies,
            int otherExplainedCopies,
            int unexplainedCopies,
            int buggedCopies,
            int otherBaseCopies,
            int uniqueSellers,
            int distinctSources,
            double diversity,
            long firstSeen,
            long lastSeen,
            List<ModificationDto> topModifications) {
    }

    /**
     * The server's resolved view of a special item. It holds the confirmed and inferred
     * enchantments, known bugged variants, two evidence blocks, review reasons, and separate
     * revision and evidenceVersion counters that the two sync responses report.
     */
    public record CanonicalDto(
            String specialItemId,
            String baseItem,
            boolean baseSpecific,
            String status,
            String confidence,
            Map<String, Integer> enchantments,
            Map<String, Integer> inferredEnchantments,
            List<Map<String, Integer>> knownBuggedVariants,
            EvidenceDto evidence,
            List<String> reasons,
            long revision,
            long computedAt,
            String displayName,
            int definitionVersion,
            long verifiedAt,
            DefinitionEvidenceDto definitionEvidence,
            List<String> reviewReasons,
            long evidenceVersion,
            long evidenceUpdatedAt) {
    }

    /**
     * Page of canonical records tied to canonicalRevision; hasMore tells the client whether
     * further results remain beyond this list.
     */
    public record SyncResponse(
            int protocolVersion,
            long serverTime,
            long canonicalRevision,
            List<CanonicalDto> canonicals,
            boolean hasMore) {
    }

    /**
     * Same shape as SyncResponse, but keyed by evidenceVersion instead of the canonical revision.
     */
    public record EvidenceSyncResponse(
            int protocolVersion,
            long serverTime,
            long evidenceVersion,
            List<CanonicalDto> canonicals,
            boolean hasMore) {
    }

    /**
     * Server status, with current revision counters and the protocol and client version bounds it
     * advertises.
     */
    public record ServerInfoResponse(
            int protocolVersion,
            String serverVersion,
            long canonicalRevision,
            long evidenceVersion,
            long serverTime,
            int minProtocolVersion,
            String minClientVersion,
            String latestClientVersion) {
        /**
         * Five-argument form that sets minProtocolVersion to 0 and both client version strings to
         * null.
         */
        public ServerInfoResponse(
                int protocolVersion,
                String serverVersion,
                long canonicalRevision,
                long evidenceVersion,
                long serverTime) {
            this(protocolVersion, serverVersion, canonicalRevision, evidenceVersion,
                    serverTime, 0, null, null);
        }
    }

    /**
     * Asking-price statistics. Price figures are boxed Doubles so a statistic with no data can be
     * null, while counts such as sampleCount and activeSupply are plain ints.
     */
    public record AskingStatsDto(
            int sampleCount,
            int activeListings,
            Double median,
            Double medianPerItem,
            Double trimmedMean,
            Double trimmedMeanPerItem,
            Double p25,
            Double p75,
            Double low,
            Double high,
            Double rolling24hMedian,
            Double rolling7dMedian,
            Double lowestActive,
            Double lowestActivePerItem,
            int activeSupply,
            String confidence,
            Double rolling30dMedian,
            Double rolling90dMedian,
            int uncertainListings,
            int independentSources) {
        /**
         * Nineteen-argument form that passes every value through and sets
         * independentSources to 0.
         */
        public AskingStatsDto(int sampleCount,int activeListings,Double median,Double medianPerItem,
                Double trimmedMean,Double trimmedMeanPerItem,Double p25,Double p75,
                Double low,Double high,Double rolling24hMedian,Double rolling7dMedian,
                Double lowestActive,Double lowestActivePerItem,int activeSupply,String confidence,
                Double rolling30dMedian,Double rolling90dMedian,int uncertainListings){
            this(sampleCount,activeListings,median,medianPerItem,trimmedMean,trimmedMeanPerItem,
                    p25,p75,low,high,rolling24hMedian,rolling7dMedian,lowestActive,
                    lowestActivePerItem,activeSupply,confidence,rolling30dMedian,rolling90dMedian,
                    uncertainListings,0);
        }
    }

    /**
     * Completed-sale statistics over timeWindowDays, with highest and typical prices both overall
     * and per item; any of the four may be null.
     */
    public record SaleStatsDto(
            int completedSaleCount,
            int timeWindowDays,
            Double highestRecentSale,
            Double typicalRecentSale,
            Double highestRecentSalePerItem,
            Double typicalRecentSalePerItem,
            String confidence) {
    }

    /**
     * Full market view for one market key, combining asking and sale statistics, item identity,
     * condition, optional insights and an optional value estimate.
     */
    public record MarketItemResponse(
            String marketKey,
            String itemId,
            String specialItemId,
            String displayName,
            AskingStatsDto asking,
            SaleStatsDto sales,
            long firstSeen,
            long lastSeen,
            long serverTime,
            String classification,
            Map<String, Integer> enchantments,
            String condition,
            MarketInsightsDto insights,
            MarketValue.Estimate estimatedMarketValue) {
        /**
         * Drops only the estimate, setting estimatedMarketValue to null.
         */
        public MarketItemResponse(
                String marketKey,
                String itemId,
                String specialItemId,
                String displayName,
                AskingStatsDto asking,
                SaleStatsDto sales,
                long firstSeen,
                long lastSeen,
                long serverTime,
                String classification,
                Map<String, Integer> enchantments,
                String condition,
                MarketInsightsDto insights) {
            this(marketKey,itemId,specialItemId,displayName,asking,sales,firstSeen,lastSeen,serverTime,
                    classification,enchantments,condition,insights,null);
        }

        /**
         * Drops insights by passing null to the thirteen-argument form, which in turn sets the
         * estimate to null, so both trailing components end up null.
         */
        public MarketItemResponse(
                String marketKey,
                String itemId,
                String specialItemId,
                String displayName,
                AskingStatsDto asking,
                SaleStatsDto sales,
                long firstSeen,
                long lastSeen,
                long serverTime,
                String classification,
                Map<String, Integer> enchantments,
                String condition) {
            this(marketKey,itemId,specialItemId,displayName,asking,sales,firstSeen,lastSeen,serverTime,
                    classification,enchantments,condition,null);
        }
    }

    /**
     * How much of a market has been observed, given as a level label, a ratio, pages seen against
     * total pages, a contributor count and the newest observation time.
     */
    public record CoverageDto(
            String level,
            double ratio,
            int pagesSeen,
            int totalPages,
            int contributors,
            long newestObservationAt) {
    }

    /**
     * Price movement over one window. changePercent is nullable, and it is paired with the sample
     * counts from the recent and previous periods.
     */
    public record TrendDto(
            String direction,
            Double changePercent,
            int recentSamples,
            int previousSamples,
            String window,
            String confidence) {
    }

    /**
     * Liquidity rating as a level label and a numeric score, with the reasons behind it.
     */
    public record LiquidityDto(String level,int score,List<String> reasons){}

    /**
     * Counts of listings in each lifecycle state tracked for a market.
     */
    public record LifecycleCountsDto(int active,int possiblyActive,int disappeared,int soldOrRemoved,int expired){}

    /**
     * Derived market indicators, including lifecycle counts, coverage, trends over three windows,
     * liquidity, spread and sale medians; the nullable Double fields are left null when no figure
     * is available.
     */
    public record MarketInsightsDto(
            LifecycleCountsDto lifecycle,
            CoverageDto coverage,
            TrendDto trend24h,
            TrendDto trend7d,
            TrendDto trend30d,
            LiquidityDto liquidity,
            Double spreadPercent,
            Double saleMedian7d,
            Double saleMedian30d,
            Double saleMedian90d,
            int saleCount30d,
            int saleCount90d,
            int askingSamples30d,
            long lastObservedAt,
            String freshness,
            String confidence) {
    }

    /**
     * One tracked listing with its timing, where it was seen and how often. expiresAt and page are
     * nullable, and valuation is optional.
     */
    public record ActiveListingDto(
            long id,
            long price,
            int quantity,
            String state,
            String freshness,
            String confidence,
            long firstSeen,
            long lastSeen,
            Long expiresAt,
            String expiryPrecision,
            String category,
            Integer page,
            int sightings,
            int contributors,
            ListingValueDto valuation) {
        /**
         * Fourteen-argument form that leaves valuation null; use withValuation to attach one
         * later.
         */
        public ActiveListingDto(
                long id,
                long price,
                int quantity,
                String state,
                String freshness,
                String confidence,
                long firstSeen,
                long lastSeen,
                Long expiresAt,
                String expiryPrecision,
                String category,
                Integer page,
                int sightings,
                int contributors) {
            this(id,price,quantity,state,freshness,confidence,firstSeen,lastSeen,expiresAt,
                    expiryPrecision,category,page,sightings,contributors,null);
        }

        /**
         * Returns a new listing with every field copied and the valuation computed from this
         * listing's own quantity and price; the receiver is not changed.
         */
        public ActiveListingDto withValuation(MarketValue.Estimate estimate,String liquidity){
            return new ActiveListingDto(id,price,quantity,state,freshness,confidence,firstSeen,lastSeen,
                    expiresAt,expiryPrecision,category,page,sightings,contributors,
                    ListingValueDto.of(estimate,quantity,price,liquidity));
        }
    }

    /**
     * Profit breakdown for buying a listing at its asking price and valuing it at an estimate. The
     * money fields are nullable Doubles that are all null when the estimate has no value.
     */
    public record ListingValueDto(
            Double perUnit,
            Double total,
            Double discountAmount,
            Double discountPercent,
            Double grossProfit,
            Double saleTax,
            Double netProfit,
            String confidence,
            String evidenceSource,
            int sampleCount,
            long evidenceAt,
            String freshness,
            String liquidity) {
        /**
         * The estimate must be non-null, because its accessors are read without a check. The
         * metadata (confidence, source, sample count, evidence time and freshness) is copied even
         * when the value is null.
         */
        public static ListingValueDto of(MarketValue.Estimate estimate,int quantity,long asking,String liquidity){
            // Per-unit value times quantity, with quantity clamped to at least 1, so a zero or
            // negative quantity is valued as one unit. For example, a value of 100.0 with quantity
            // 3 gives a total of 300.0.
            Double total=estimate.value()==null?null:estimate.value()*Math.max(1,quantity);
            // Gross gain is the estimated total minus the asking price; for instance, a total of
            // 300.0 against an asking price of 240 gives 60.0.
            Double gross=total==null?null:total-asking;
            // sale tax is 2% of the estimated total
            Double tax=total==null?null:total*2.0/100.0;
            // The same gross value fills both discountAmount and grossProfit. discountPercent is
            // gross over total times 100, and netProfit is gross minus tax. With a total of 300,
            // gross 60 and tax 6, this yields 20 percent and a net profit of 54.
            return new ListingValueDto(estimate.value(),total,gross,
                    total==null?null:gross/total*100.0,gross,tax,total==null?null:gross-tax,
                    estimate.confidence(),estimate.evidenceSource(),estimate.sampleCount(),
                    estimate.newestEvidenceAt(),estimate.freshness(),liquidity);
        }
    }

    /**
     * Active listings for one market, along with that market's coverage and the server clock.
     */
    public record ListingsResponse(String marketKey,List<ActiveListingDto> listings,CoverageDto coverage,long serverTime){}

    /**
     * A listing flagged as a deal, combining market identity, its price against the reference
     * value, profit figures, a grade and notes, and the listing's own details.
     */
    public record DealDto(
            String marketKey,
            String itemId,
            String specialItemId,
            String displayName,
            String classification,
            String condition,
            String canonicalStatus,
            long price,
            int quantity,
            double marketValue,
            double referencePerItem,
            String source,
            double discountPercent,
            double tax,
            double netProfit,
            String grade,
            String confidence,
            int referenceSamples,
            String liquidity,
            String freshness,
            String listingState,
            String coverage,
            long lastSeen,
            Long expiresAt,
            List<String> notes,
            Map<String,Integer> enchantments,
            long listingId,
            String seller,
            String category,
            Integer page,
            long firstSeen,
            double discountAmount,
            double grossProfit,
            long evidenceAt) {
        /**
         * Shorter form for deals that have no specific listing attached; it fills the
         * listing-related trailing components with defaults.
         */
        public DealDto(
                String marketKey,
                String itemId,
                String specialItemId,
                String displayName,
                String classification,
                String condition,
                String canonicalStatus,
                long price,
                int quantity,
                double marketValue,
                double referencePerItem,
                String source,
                double discountPercent,
                double tax,
                double netProfit,
                String grade,
                String confidence,
                int referenceSamples,
                String liquidity,
                String freshness,
                String listingState,
                String coverage,
                long lastSeen,
                Long expiresAt,
                List<String> notes,
                Map<String,Integer> enchantments){
            // Sets listingId, firstSeen and evidenceAt to 0 and seller, category and page to null.
            // It sets both discountAmount and grossProfit to marketValue minus price, so a
            // marketValue of 150.0 with a price of 120 gives 30.0 for each.
            this(marketKey,itemId,specialItemId,displayName,classification,condition,canonicalStatus,
                    price,quantity,marketValue,referencePerItem,source,discountPercent,tax,netProfit,
                    grade,confidence,referenceSamples,liquidity,freshness,listingState,coverage,
                    lastSeen,expiresAt,notes,enchantments,0L,null,null,null,0L,
                    marketValue-price,marketValue-price,0L);
        }
    }

    /**
     * Page of deals with a hasMore flag for whether more follow.
     */
    public record DealsResponse(List<DealDto> deals,long serverTime,boolean hasMore){}

    /**
     * Metadata for one client release, including file size, a SHA-256 hash string, download and
     * changelog locations, and the protocol bounds and minimum client version it declares.
     */
    public record ReleaseDto(
            String version,
            String channel,
            String minecraftVersion,
            String fabricLoader,
            String fileName,
            long fileSize,
            String sha256,
            String downloadUrl,
            String changelogUrl,
            String changelog,
            long releasedAt,
            int protocolVersion,
            int minServerProtocol,
            String minSupportedClientVersion) {
    }

    /**
     * Wraps the latest release with the server clock.
     */
    public record ReleaseResponse(
            ReleaseDto latest,
            long serverTime) {
    }

    /**
     * One market in search results, with summary statistics, trend and liquidity labels, and an
     * optional value estimate as the last component.
     */
    public record MarketSearchHit(
            String marketKey,
            String itemId,
            String specialItemId,
            String displayName,
            int listingCount,
            Double median,
            Double lowestActive,
            long lastSeen,
            String classification,
            Map<String, Integer> enchantments,
            int activeListings,
            int activeSupply,
            int uncertainListings,
            int saleCount,
            Double saleMedian,
            String confidence,
            String condition,
            String canonicalStatus,
            String trendDirection,
            Double trend7dPercent,
            String liquidity,
            String coverage,
            Double discountPercent,
            int possiblyActive,
            MarketValue.Estimate estimatedMarketValue) {
        /**
         * Twenty-four-argument form that sets the estimate to null.
         */
        public MarketSearchHit(String marketKey,String itemId,String specialItemId,String displayName,
                int listingCount,Double median,Double lowestActive,long lastSeen,String classification,
                Map<String,Integer> enchantments,int activeListings,int activeSupply,
                int uncertainListings,int saleCount,Double saleMedian,String confidence,
                String condition,String canonicalStatus,String trendDirection,Double trend7dPercent,
                String liquidity,String coverage,Double discountPercent,int possiblyActive){
            this(marketKey,itemId,specialItemId,displayName,listingCount,median,lowestActive,lastSeen,
                    classification,enchantments,activeListings,activeSupply,uncertainListings,saleCount,
                    saleMedian,confidence,condition,canonicalStatus,trendDirection,trend7dPercent,
                    liquidity,coverage,discountPercent,possiblyActive,null);
        }
        /**
         * Shortest form. It sets the trend, liquidity, coverage and discount fields to null,
         * possiblyActive to 0 and the estimate to null.
         */
        public MarketSearchHit(String marketKey,String itemId,String specialItemId,String displayName,
                int listingCount,Double median,Double lowestActive,long lastSeen,String classification,
                Map<String,Integer> enchantments,int activeListings,int activeSupply,
                int uncertainListings,int saleCount,Double saleMedian,String confidence,
                String condition,String canonicalStatus){
            this(marketKey,itemId,specialItemId,displayName,listingCount,median,lowestActive,lastSeen,
                    classification,enchantments,activeListings,activeSupply,uncertainListings,saleCount,
                    saleMedian,confidence,condition,canonicalStatus,null,null,null,null,null,0);
        }
        /**
         * Returns a copy with every other field unchanged and the given estimate in place; the
         * receiver is not changed.
         */
        public MarketSearchHit withEstimate(MarketValue.Estimate estimate){
            return new MarketSearchHit(marketKey,itemId,specialItemId,displayName,listingCount,median,
                    lowestActive,lastSeen,classification,enchantments,activeListings,activeSupply,
                    uncertainListings,saleCount,saleMedian,confidence,condition,canonicalStatus,
                    trendDirection,trend7dPercent,liquidity,coverage,discountPercent,possiblyActive,
                    estimate);
        }
    }

    /**
     * Page of search hits with a hasMore flag.
     */
    public record MarketSearchResponse(
            List<MarketSearchHit> results,
            long serverTime,
            boolean hasMore) {
    }

    /**
     * One time bucket of prices, with its start time, sample count and median, low and high
     * values.
     */
    public record PriceBucketDto(long start,int count,double median,double low,double high){}

    /**
     * Price history between from and to, split into buckets bucketMillis wide, with separate
     * bucket lists for asking prices and sales.
     */
    public record MarketHistoryResponse(
            String marketKey,
            String window,
            long from,
            long to,
            long bucketMillis,
            List<PriceBucketDto> asking,
            List<PriceBucketDto> sales,
            long serverTime){}

    /**
     * Combined search result that pairs market hits with matching special items.
     */
    public record GlobalSearchResponse(
            MarketSearchResponse markets,
            List<SpecialItemSummaryDto> specialItems,
            long serverTime) {
    }
    /**
     * Summary of a special item, with its time range, variant count and canonical records.
     */
    public record SpecialItemSummaryDto(
            String specialItemId,
            long firstSeen,
            long lastSeen,
            int variantCount,
            List<CanonicalDto> canonicals) {
    }
    /**
     * List of special item summaries with the server clock.
     */
    public record SpecialItemListResponse(
            List<SpecialItemSummaryDto> items,
            long serverTime) {
    }
    /**
     * One observed enchantment variant of a special item, with support and copy counts, seller and
     * reporter counts, its relation to the canonical definition and a bugged flag.
     */
    public record VariantDto(
            String variantFingerprint,
            String baseItem,
            Map<String, Integer> enchantments,
            double support,
            int copies,
            int distinctSellers,
            int distinctReporters,
            long firstSeen,
            long lastSeen,
            String relationToCanonical,
            String condition,
            boolean knownBugged) {
    }

    /**
     * Detail view that pairs a special item summary with all of its variants.
     */
    public record SpecialItemDetailResponse(
            SpecialItemSummaryDto item,
            List<VariantDto> variants,
            long serverTime) {
    }

    /**
     * Client report about a special item's definition. It includes the canonical revision the
     * client held, so the reply can compare it with serverRevision.
     */
    public record ReportRequest(
            int protocolVersion,
            String clientVersion,
            String specialItemId,
            String baseItem,
            Map<String, Integer> enchantments,
            String reason,
            String note,
            String clientCondition,
            String canonicalSource,
            long canonicalRevision) {
    }

    /**
     * Reply to a report, giving a status and the server's current revision.
     */
    public record ReportResponse(
            String status,
            long serverRevision,
            long serverTime) {
    }

    /**
     * Error body with an error code string and a readable message.
     */
    public record ErrorResponse(
            String error,
            String message) {
    }

}
