/*
 * Reads the slots of an open container screen. When the title names an auction screen, it also
 * turns stacks into auction listings and page metadata. capture walks each non-empty slot, gathers
 * name, lore, tooltip, components and enchantments, classifies the stack as event, special,
 * storage crate, unknown special or normal, and derives a fingerprint for each class. It then
 * parses price, remaining time and seller from the tooltip. Every non-empty slot yields a RawItem;
 * only listing-shaped slots with a price-bearing observation id also yield an AuctionListing.
 * OpenContext keeps enough slot state to confirm later that an action still targets the same
 * listing.
 */
package dev.sydetor.market;

import dev.sydetor.canonical.CanonicalProvenance;
import dev.sydetor.special.CanonicalEventItemRepository;
import dev.sydetor.special.ConditionEligibleItems;
import dev.sydetor.special.DiscoveredSpecialItemRegistry;
import dev.sydetor.special.EventItemAssessment;
import dev.sydetor.special.EventItemCondition;
import dev.sydetor.special.EventItemConditionEvaluator;
import dev.sydetor.special.MarketVariantSignature;
import dev.sydetor.special.SpecialItemIdentity;
import dev.sydetor.special.SpecialItemIdentityExtractor;
import dev.sydetor.special.SpecialItemObservation;
import dev.sydetor.special.VariantFingerprint;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.TreeMap;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.ItemLore;

public final class AuctionObserver {
    /**
     * Snapshot of one hinted, priced listing slot taken at capture time; matches compares it field
     * by field with the current screen state.
     */
    public record OpenContext(
        int containerId, int stateId, int slot, int quantity, String baseItem, String specialItemId,
        String normalizedFingerprint, long price, long observedAt, Long expiresAt, String listingId
    ) {
        public boolean matches(int currentContainerId, int currentStateId, int currentSlot, int currentQuantity,
                               String currentBase, String currentSpecialId, String currentFingerprint,
                               Long currentPrice, String currentListingId, long now) {
            // Every identity field must match exactly, and the current price must be present. The
            // snapshot also expires 120,000 ms after capture or at the listing's own expiry. For
            // example, observed at 1,000,000 and checked at 1,120,001 fails; a clock earlier than
            // observedAt fails too.
            return containerId == currentContainerId && stateId == currentStateId && slot == currentSlot
                && quantity == currentQuantity && baseItem.equals(currentBase)
                && Objects.equals(specialItemId, currentSpecialId)
                && normalizedFingerprint.equals(currentFingerprint)
                && currentPrice != null && price == currentPrice
                && listingId.equals(currentListingId)
                && now >= observedAt && now - observedAt <= 120_000
                && (expiresAt == null || now < expiresAt);
        }
    }

    /**
     * Record kept for every non-empty slot, listing or not; stack holds a copy of the ItemStack,
     * and openContext stays null unless capture built one.
     */
    public record RawItem(
        int slot, String screenTitle, String itemId, String name, int quantity, String components,
        Map<String, Integer> enchantments, List<String> lore, List<String> tooltipLines,
        Long parsedPrice, Integer remainingSeconds, String fingerprint,
        MarketModels.Classification classification, MarketModels.EventItemSnapshot eventItem,
        MarketModels.StorageCrateSnapshot storageCrate, ItemStack stack, OpenContext openContext
    ) {}

    /**
     * listingRefs are the uniqueObservedId values of the listings captured on this page, in slot
     * order.
     */
    public record PageInfo(
        String category, int page, int totalPages, List<String> listingRefs, boolean complete
    ) {}

    public record Capture(List<MarketModels.AuctionListing> listings, List<RawItem> rawItems, PageInfo pageInfo) {
        /**
         * The two-argument form leaves pageInfo null, as capture returns for non-container
         * screens.
         */
        public Capture(List<MarketModels.AuctionListing> listings, List<RawItem> rawItems) { this(listings, rawItems, null); }
    }

    /**
     * Matches auktion, auktionen, auktionshaus, auction, auctions or auction house
     * case-insensitively as whole words. The lookarounds reject a letter or digit on either side,
     * so a title containing "Auctioneer" does not match.
     */
    private static final Pattern AUCTION_TITLE = Pattern.compile("(?iu)(?<![\\p{L}\\p{N}])(?:auktion(?:en|shaus)?|auction(?:s| house)?)(?![\\p{L}\\p{N}])");
    private final CanonicalEventItemRepository canonicalEvents;
    /**
     * May be null when built with the one-argument constructor; capture then skips reporting
     * special-item observations.
     */
    private final DiscoveredSpecialItemRegistry discovered;

    public AuctionObserver(CanonicalEventItemRepository canonicalEvents, DiscoveredSpecialItemRegistry discovered) {
        this.canonicalEvents = canonicalEvents;
        this.discovered = discovered;
    }

    public AuctionObserver(CanonicalEventItemRepository canonicalEvents) { this(canonicalEvents, null); }

    /**
     * Fingerprint used for OpenContext. Special items use the variant fingerprint of their
     * observation. Other stacks combine the item id, enchantments sorted by registered name
     * through the TreeMap, and relevant custom data with a "|null" suffix, which is the same shape
     * capture builds for normal items.
     */
    public static String normalizedFingerprint(ItemStack stack) {
        String base = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
        Optional<SpecialItemIdentity> identity = SpecialItemIdentityExtractor.extract(stack);
        if (identity.isPresent()) return VariantFingerprint.of(SpecialItemObservation.from(stack, identity.get()));
        Map<String, Integer> enchantments = new TreeMap<>();
        for (var entry : stack.getEnchantments().entrySet())
            enchantments.put(entry.getKey().getRegisteredName(), entry.getIntValue());
        return Fingerprint.normal(base, enchantments, SpecialItemObservation.relevantCustomData(stack) + "|null");
    }

    public boolean isAuctionScreen(Minecraft client) {
        // Matches against MarketText.plain of the title, the same form that capture later parses
        // for page headers.
        return client.gui.screen() instanceof AbstractContainerScreen<?> screen
            && AUCTION_TITLE.matcher(MarketText.plain(screen.getTitle().getString())).find();
    }

    public Capture capture(Minecraft client) {
        // Any screen that is not a container screen, or no screen, yields an empty capture without
        // page info.
        if (!(client.gui.screen() instanceof AbstractContainerScreen<?> screen))
            return new Capture(List.of(), List.of());
        boolean auctionScreen = isAuctionScreen(client);
        String title = MarketText.plain(screen.getTitle().getString());
        List<MarketModels.AuctionListing> listings = new ArrayList<>();
        List<RawItem> raw = new ArrayList<>();
        int listingSlots = 0;
        // A page header in the title marks a paged browse view.
        boolean pagedView = auctionScreen && AuctionMenu.page(title).number() >= 1;
        for (var slot : screen.getMenu().slots) {
            var stack = slot.getItem();
            if (stack.isEmpty()) continue;
            String itemId = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
            String name = ItemAppearance.plainName(stack.getHoverName());
            ItemLore itemLore = stack.get(DataComponents.LORE);
            List<String> lore = itemLore == null ? List.of()
                : itemLore.lines().stream().map(Component::getString).toList();
            List<String> tooltipLines;
            try {
                tooltipLines = stack.getTooltipLines(Item.TooltipContext.of(client.level), client.player, TooltipFlag.ADVANCED)
                    .stream().map(Component::getString).toList();
            } catch (RuntimeException ignored) { tooltipLines = List.of(name); }
            String components = stack.getComponents().toString();
            Map<String, Integer> enchantments = new TreeMap<>();
            for (var entry : stack.getEnchantments().entrySet())
                enchantments.put(entry.getKey().getRegisteredName(), entry.getIntValue());
            String relevantCustom = SpecialItemObservation.relevantCustomData(stack);
            // The "|null" suffix gives the custom-data part the same shape that
            // normalizedFingerprint produces.
            String custom = relevantCustom + "|null";
            String model = String.valueOf(stack.get(DataComponents.CUSTOM_MODEL_DATA));
            Map<String, String> metadata = new TreeMap<>();
            // Page and slot metadata is added only for slots outside the player's own inventory;
            // with no player, every slot counts as outside.
            if (auctionScreen && (client.player == null || slot.container != client.player.getInventory())) {
                metadata.put("auctionTotalPages", Integer.toString(AuctionMenu.page(title).total()));
                metadata.put("auctionPage", Integer.toString(AuctionMenu.page(title).number()));
                metadata.put("auctionCategory", AuctionMenu.page(title).category());
                metadata.put("auctionSlot", Integer.toString(slot.index));
            }
            if (stack.get(DataComponents.CUSTOM_DATA) != null)
                metadata.put("custom_data", stack.get(DataComponents.CUSTOM_DATA).toString());
            if (stack.get(DataComponents.CUSTOM_MODEL_DATA) != null)
                metadata.put("custom_model_data", stack.get(DataComponents.CUSTOM_MODEL_DATA).toString());

            ItemAppearance.put(metadata, stack, itemId);
            MarketModels.StorageCrateSnapshot crate = StorageCrateParser.parse(name, tooltipLines);
            Optional<SpecialItemIdentity> identity = SpecialItemIdentityExtractor.extract(stack);
            SpecialItemObservation observation = identity.map(id -> SpecialItemObservation.from(stack, id)).orElse(null);
            // The canonical definition is resolved from the special id and base item, then the
            // observed variant is graded against it; without an identity there is no assessment
            // and the condition stays UNKNOWN.
            EventItemAssessment assessment = identity.isPresent() ? EventItemConditionEvaluator.assess(
                canonicalEvents.resolve(identity.get().specialItemId(), itemId), observation) : null;
            EventItemCondition condition = assessment == null ? EventItemCondition.UNKNOWN : assessment.condition();
            MarketModels.EventItemSnapshot event = identity.isPresent()
                ? new MarketModels.EventItemSnapshot(identity.get().specialItemId(), MarketModels.Condition.valueOf(condition.name()),
                enchantments, ConditionEligibleItems.supports(itemId) ? eventChanges(assessment) : List.of(),
                EventItemConditionEvaluator.snapshotConfidence(assessment)) : null;
            identity.ifPresent(id -> {
                metadata.put("specialItemId", id.specialItemId());
                metadata.put("identitySource", "PublicBukkitValues[core:special-item]");
            });
            if (observation != null) metadata.put("variantFingerprint", VariantFingerprint.of(observation));
            if (assessment != null) metadata.put("valueModifiers", assessment.valueModifiers().stream().sorted().toList().toString());
            if (assessment != null) putCanonicalMetadata(metadata, assessment);
            AuctionTooltipParser.Parsed parsed = AuctionTooltipParser.parse(name, tooltipLines);
            // Checked in order: event-kind identity, any other identity, parsed storage crate,
            // non-empty relevant custom data, otherwise normal. A crate that also carries a
            // special identity is therefore classed as SPECIAL_ITEM, not STORAGE_CRATE.
            MarketModels.Classification kind = identity.isPresent() && identity.get().kind() == SpecialItemIdentity.Kind.EVENT_ITEM
                ? MarketModels.Classification.EVENT_ITEM
                : identity.isPresent() ? MarketModels.Classification.SPECIAL_ITEM
                : crate != null ? MarketModels.Classification.STORAGE_CRATE
                : !relevantCustom.isEmpty() ? MarketModels.Classification.UNKNOWN_SPECIAL_ITEM : MarketModels.Classification.NORMAL_ITEM;
            String observedVariant = observation == null ? "" : VariantFingerprint.of(observation);
            // Event items key on their market variant signature; other specials on the id plus a variant-fingerprint prefix.
            String fingerprint = event != null ? MarketVariantSignature.from(observation, assessment).key()
                : identity.isPresent() ? "SPECIAL|" + identity.get().specialItemId()
                    + "|ENCHANTMENTS=" + observedVariant.substring(0, 20)
                : crate != null ? crate.crateFingerprint() + "|" + crate.contentsFingerprint()
                : kind == MarketModels.Classification.NORMAL_ITEM ? Fingerprint.normal(itemId, enchantments, custom)
                : "UNKNOWN|" + itemId + "|" + Fingerprint.hash(MarketText.key(name) + Fingerprint.fields(enchantments) + model + relevantCustom);
            Long price = parsed.price();
            Integer remaining = parsed.remainingSeconds();
            String seller = parsed.seller();
            if (parsed.remainingPrecision() != null)
                metadata.put("remainingPrecision", parsed.remainingPrecision());
            // Uses the same outside-the-inventory test as the page metadata above; a missing
            // player makes every slot off-board.
            boolean offBoard = client.player == null || slot.container != client.player.getInventory();
            boolean hinted = AuctionTooltipParser.hasPreviewHint(lore);
            // Listing shape is decided only on auction screens; the counter it feeds lets pageInfo
            // tell whether each listing-shaped slot produced a listing.
            boolean listingShaped = auctionScreen && listingShaped(offBoard, pagedView, hinted, price);
            if (listingShaped) listingSlots++;
            // The observation key joins container id, slot, fingerprint, price and seller, so the
            // same item seen in another slot or at another price is reported under a different
            // key.
            if (auctionScreen && discovered != null && observation != null)
                discovered.observe(observation, "auction|" + screen.getMenu().containerId + "|"
                    + slot.index + "|" + fingerprint + "|" + price + "|" + seller);
            long now = System.currentTimeMillis();
            // An observation id is built only on auction screens with a parsed price; without it,
            // the slot gets neither a listing nor an open context.
            String unique = auctionScreen && price != null
                ? AuctionTooltipParser.observationId(title, slot.index, itemId, name, stack.getCount(),
                fingerprint, price, seller, tooltipLines) : null;
            // An open context needs the preview hint on an off-board slot, not just a parsed price.
            OpenContext openContext = unique != null && hinted && offBoard ? new OpenContext(
                screen.getMenu().containerId, screen.getMenu().getStateId(), slot.index,
                stack.getCount(), itemId, identity.map(SpecialItemIdentity::specialItemId).orElse(null),
                normalizedFingerprint(stack), price, now,
                remaining == null ? null : now + remaining * 1000L, unique) : null;
            // Every non-empty slot is recorded before the listing filter, so raw items include
            // inventory and decorative slots as well.
            raw.add(new RawItem(slot.index, title, itemId, name, stack.getCount(), components,
                enchantments, lore, tooltipLines, price, remaining, fingerprint, kind, event,
                crate, stack.copy(), openContext));
            if (unique == null || !listingShaped) continue;
            // Durability is the remaining uses of damageable stacks, e.g. max 250 with 40 damage
            // gives 210; non-damageable stacks get null. Special items contribute only their
            // intrinsic lore.
            MarketModels.ItemSnapshot item = new MarketModels.ItemSnapshot(itemId, name, MarketText.plain(name), stack.getCount(),
                components, metadata, enchantments, observation == null ? lore : observation.intrinsicLore(),
                stack.isDamageableItem() ? stack.getMaxDamage() - stack.getDamageValue() : null,
                kind, fingerprint, event, crate);
            // The final hash covers fingerprint, price and seller, so the same item relisted at
            // another price gets a different hash.
            listings.add(new MarketModels.AuctionListing(unique, now, seller, price,
                remaining == null ? null : now + remaining * 1000L, remaining, stack.getCount(),
                item, title, tooltipLines, Fingerprint.hash(fingerprint + "|" + price + "|" + seller)));
        }
        // Page info is attached only on auction screens, and pageInfo itself returns null when the
        // title has no page header.
        return new Capture(List.copyOf(listings), List.copyOf(raw),
            auctionScreen ? pageInfo(title, listings, listingSlots) : null);
    }

    /** An off-board slot is listing-shaped when it carries the preview hint, or when a paged
     * view shows a parsed price for it. */
    static boolean listingShaped(boolean offBoard, boolean pagedView, boolean previewHint, Long price) {
        // For example, an unhinted off-board slot priced 500 is not listing-shaped on an unpaged
        // screen but is on a paged view; inventory slots never are.
        return offBoard && (previewHint || pagedView && price != null);
    }

    /** Page info for the open auction page, or null without a page header. The total is never
     * below the current page number; the page counts as complete when every listing-shaped slot
     * produced a listing. */
    static PageInfo pageInfo(String title, List<MarketModels.AuctionListing> listings, int listingSlots) {
        var page = AuctionMenu.page(title);
        if (page.number() < 1) return null;
        List<String> refs = listings.stream().map(MarketModels.AuctionListing::uniqueObservedId).toList();
        // A header reporting page 3 of 2 yields total 3. complete becomes false when a hinted slot
        // had no parsed price, since it counts as listing-shaped yet adds no listing.
        return new PageInfo(page.category(), page.number(), Math.max(page.total(), page.number()),
            refs, listingSlots == listings.size());
    }

    /**
     * Copies provenance fields into metadata, skipping optional ones that are null and a copy
     * count of zero; with no provenance, nothing is added.
     */
    public static void putCanonicalMetadata(Map<String, String> metadata, EventItemAssessment assessment) {
        CanonicalProvenance provenance = assessment.provenance();
        if (provenance == null) return;
        metadata.put("canonicalSource", provenance.source().name());
        metadata.put("canonicalStatus", provenance.status().name());
        if (provenance.confidence() != null) metadata.put("canonicalConfidence", provenance.confidence().name());
        if (provenance.distinctCopies() > 0) metadata.put("canonicalEvidenceCopies", Integer.toString(provenance.distinctCopies()));
        if (provenance.reason() != null) metadata.put("canonicalReason", provenance.reason());
    }

    public static List<String> eventChanges(EventItemAssessment assessment) {
        // A null or UNKNOWN assessment produces one fixed line, plus a summary line when the
        // provenance gives a reason other than the plain no-evidence reason.
        if (assessment == null || assessment.condition() == EventItemCondition.UNKNOWN) {
            var provenance = assessment == null ? null : assessment.provenance();
            if (provenance != null && provenance.reason() != null && !provenance.reason().equals("Keine kanonische Evidenz"))
                return List.of("Keine verifizierte kanonische Definition", "Kanonisch: " + provenance.summary());
            return List.of("Keine verifizierte kanonische Definition");
        }
        List<String> changes = new ArrayList<>();
        // The provenance summary is listed only when the canonical source was inferred.
        if (assessment.provenance() != null && assessment.provenance().source().inferred())
            changes.add("Kanonisch: " + assessment.provenance().summary());
        // Enchantment differences follow in added, removed, changed order; a changed line shows
        // the canonical level, then the current one.
        assessment.enchantmentDiff().added().forEach((id, level) -> changes.add("Added: " + id + " = " + level));
        assessment.enchantmentDiff().removed().forEach((id, level) -> changes.add("Removed: " + id + " = " + level));
        assessment.enchantmentDiff().changed().forEach((id, level) -> changes.add(
            "Changed: " + id + " " + level.canonical() + " → " + level.current()));
        if (assessment.condition() == EventItemCondition.UNKNOWN_VARIANT)
            changes.add("Nicht sicher einordenbare Variante");
        if (assessment.condition() == EventItemCondition.BUGGED)
            changes.add("Verifizierte historische Bug-Variante");
        // Modifiers are sorted so that the same assessment always produces the same line order;
        // the returned list is an unmodifiable copy.
        assessment.valueModifiers().stream().sorted().forEach(modifier -> changes.add("Value modifier: " + modifier));
        return List.copyOf(changes);
    }
}
