/*
 * Wires the companion client into the Fabric lifecycle. onInitializeClient loads configuration and
 * persisted state from the game directory's sydetor folder, builds the market,
 * special-item, watchlist and optional backend services, and registers key mappings plus screen,
 * chat, connection and tick callbacks. The end-of-tick callback acts as the scheduler: it drains
 * key clicks, feeds auction captures into MarketService every fourth tick, scans items and menus
 * once per second, and runs slower polls for updates, strong deals and canonical inference. Market
 * listeners forward listings, sales and pages to RemoteSyncService when a backend is configured;
 * otherwise remoteSync stays null and each consumer checks for that. Sessions start on joining a
 * MixelPixel server and end on disconnect, on shutdown, or when the server is no longer detected.
 */
package dev.sydetor.core;

import com.mojang.blaze3d.platform.InputConstants;

import dev.sydetor.board.BoardAction;
import dev.sydetor.board.BoardCategory;
import dev.sydetor.board.BoardCommands;
import dev.sydetor.board.FavouriteBoardActions;
import dev.sydetor.board.FunctionBoard;
import dev.sydetor.board.FunctionBoardConfig;
import dev.sydetor.debug.ItemMetadataDump;
import dev.sydetor.hud.HudEditorScreen;
import dev.sydetor.hud.HudManager;
import dev.sydetor.leveltracker.DataSource;
import dev.sydetor.links.ChatLinkHistory;
import dev.sydetor.market.AuctionObserver;
import dev.sydetor.market.JsonMarketRepository;
import dev.sydetor.market.MarketInsight;
import dev.sydetor.market.MarketModels;
import dev.sydetor.market.MarketService;
import dev.sydetor.mixelpixel.JobXpGainParser;
import dev.sydetor.mixelpixel.MenuObserver;
import dev.sydetor.mixelpixel.MixelPixelJobParser;
import dev.sydetor.mixelpixel.MixelPixelServerDetector;
import dev.sydetor.mixin.AuctionScreenAccessor;
import dev.sydetor.persistence.JsonStorage;
import dev.sydetor.remote.GlobalMarketData;
import dev.sydetor.remote.HttpBackendTransport;
import dev.sydetor.remote.InstallationIdentity;
import dev.sydetor.remote.LocalCanonicalInference;
import dev.sydetor.remote.LocalVariantEvidence;
import dev.sydetor.remote.NetworkSettings;
import dev.sydetor.remote.RemoteSyncService;
import dev.sydetor.remote.ReportDraft;
import dev.sydetor.remote.UpdateNotice;
import dev.sydetor.remote.UploadQueue;
import dev.sydetor.special.CanonicalEventItemRepository;
import dev.sydetor.special.ConditionEligibleItems;
import dev.sydetor.special.DiscoveredSpecialItemRegistry;
import dev.sydetor.special.EventItemConditionEvaluator;
import dev.sydetor.special.InferredCanonicalStore;
import dev.sydetor.special.SpecialItemIdentityExtractor;
import dev.sydetor.special.SpecialItemObservation;
import dev.sydetor.ui.AuctionLiveOverlay;
import dev.sydetor.ui.AuctionScreen;
import dev.sydetor.ui.BoardCommandsScreen;
import dev.sydetor.ui.BoardInputScreen;
import dev.sydetor.ui.BrowserOpener;
import dev.sydetor.ui.DealHud;
import dev.sydetor.ui.FavouriteHomesScreen;
import dev.sydetor.ui.FunctionBoardScreen;
import dev.sydetor.ui.ItemMetadataDebugScreen;
import dev.sydetor.ui.MenuColorsConfig;
import dev.sydetor.ui.MixelTheme;
import dev.sydetor.ui.ReportClassificationScreen;
import dev.sydetor.ui.SettingsScreen;
import dev.sydetor.watch.WatchlistService;
import dev.sydetor.watch.WatchlistStore;
import dev.sydetor.web.DashboardServer;

import java.io.IOException;
import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenKeyboardEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

import org.lwjgl.glfw.GLFW;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Single client entry point. instance() exposes the running object to other code, and it returns
 * null until onInitializeClient has run.
 */
public final class SydeTorClient implements ClientModInitializer {
    public static final Logger LOGGER = LoggerFactory.getLogger("sydetor");
    /**
     * Holds accounts, sessions, tracker and settings. It is created in onInitializeClient and
     * saved at shutdown and when a session ends.
     */
    private CompanionContext context;
    private KeyMapping open;
    private KeyMapping wheel;
    private KeyMapping itemDebug;
    private final MenuObserver menus = new MenuObserver();
    private final MixelPixelJobParser messages = new MixelPixelJobParser();
    private final JobXpGainParser gains = new JobXpGainParser();
    private DashboardServer dashboard;
    private JsonStorage featureStorage;
    private CompanionFeaturesConfig featureConfig;
    private FunctionBoardConfig boardConfig;
    private ChatLinkHistory links;
    private AuctionObserver auctions;
    private CanonicalEventItemRepository canonicalEvents;
    private DiscoveredSpecialItemRegistry discoveredSpecialItems;
    private MarketService market;
    private LocalVariantEvidence localVariantEvidence;
    private LocalCanonicalInference localInference;
    private RemoteSyncService remoteSync;
    private InferredCanonicalStore inferredCanonicals;
    private String backendUrl;
    private AuctionLiveOverlay auctionOverlay;
    private DealHud dealHud;
    private WatchlistService watchlist;
    private WatchlistStore watchStore;
    private HudManager hudManager;
    private MenuColorsConfig menuColors;
    /**
     * Stamp of the last hovered auction item logged in debug mode, so each distinct hover is
     * logged once. It is reset to empty whenever no auction screen is open.
     */
    private String lastDebugItem = "";
    /**
     * Set by a wheel key press inside a container screen and consumed by the next tick, which
     * opens the board only if wheelHeld is still true.
     */
    private boolean wheelRequested;
    /**
     * True from the moment the wheel key goes down until its release is seen, so a held key opens
     * the board once rather than on every repeat.
     */
    private boolean wheelHeld;
    /**
     * Set together with pendingDebugStack when the debug key is pressed inside a container screen;
     * the next tick opens the debugger with that stack.
     */
    private boolean itemDebugRequested;
    private ItemStack pendingDebugStack;
    /**
     * End-of-tick counter. The schedules in the tick callback test it modulo 4, 20, 100, 200 and
     * 1200.
     */
    private int ticks;

    /** Already-alerted strong deals, persisted across restarts. */
    private static final class StrongAlertMemory {
        /**
         * Maps each listing id to the epoch milliseconds of its last alert; checkStrongDeals
         * prunes entries older than a day.
         */
        Map<Long, Long> seen = new HashMap<>();
    }
    private StrongAlertMemory strongAlertMemory = new StrongAlertMemory();

    /**
     * Volatile, so the reference assigned on the init thread is visible to other threads that call
     * instance().
     */
    private static volatile SydeTorClient instance;

    public static SydeTorClient instance() { return instance; }

    /**
     * Returns null when no backend was configured.
     */
    public RemoteSyncService.Status networkStatus() {
        return remoteSync == null ? null : remoteSync.status();
    }

    /**
     * RemoteSyncService serves as the GlobalMarketData view; the result is null when the backend
     * is off.
     */
    public GlobalMarketData globalMarketData() { return remoteSync; }

    /** Builds the in-game settings screen. */
    public Screen settingsScreen() {
        // The Network bundle from network() reads remoteSync lazily, so the screen follows its
        // current value.
        return new SettingsScreen(hudManager, menuColors, featureStorage, featureConfig, network(), boardConfig);
    }

    public MarketService marketService() { return market; }

    @Override public void onInitializeClient() {
        // Published first, so code reached during initialisation can already find the instance.
        instance = this;
        context = new CompanionContext(LOGGER);
        var dataDirectory = FabricLoader.getInstance().getGameDir().resolve("sydetor");
        featureStorage = new JsonStorage(dataDirectory, LOGGER);
        menuColors = MenuColorsConfig.load(featureStorage);
        MixelTheme.apply(menuColors);
        // Saving right after loading writes the config back in its loaded form, which creates the
        // file on first run.
        featureConfig = CompanionFeaturesConfig.load(featureStorage); featureConfig.save(featureStorage);
        boardConfig = FunctionBoardConfig.load(featureStorage); boardConfig.save(featureStorage);
        // Restores the listing ids already announced, so a restart within the cooldown does not
        // repeat an alert.
        strongAlertMemory =
                featureStorage.load("strong-deal-alerts.json", StrongAlertMemory.class, StrongAlertMemory::new);
        // A stored null map is replaced here, so the later removeIf and put calls have a map to
        // work on.
        if (strongAlertMemory.seen == null) strongAlertMemory.seen = new HashMap<>();
        FullbrightController.initialize(featureConfig);
        links = new ChatLinkHistory(featureStorage);
        inferredCanonicals = new InferredCanonicalStore(featureStorage);
        canonicalEvents = new CanonicalEventItemRepository(
                dataDirectory.resolve("verified-special-items.json"), LOGGER, inferredCanonicals);
        // Reapplied from the settings screen through network(), so a changed setting takes effect
        // without a restart.
        canonicalEvents.setMinimumInferredConfidence(featureConfig.minimumCanonicalConfidence);
        discoveredSpecialItems = new DiscoveredSpecialItemRegistry(featureStorage, canonicalEvents);
        auctions = new AuctionObserver(canonicalEvents, discoveredSpecialItems);
        market = new MarketService(new JsonMarketRepository(dataDirectory, LOGGER, canonicalEvents), featureConfig);
        // Must run after market and discoveredSpecialItems exist, because it installs listeners on
        // both. It also creates remoteSync, which the watchlist supplier below reads.
        startBackendIntegration();
        watchStore = new WatchlistStore(featureStorage);
        // The global-market supplier is evaluated on each use, so toggling globalMarketEnabled
        // takes effect without rebuilding the service.
        watchlist = new WatchlistService(watchStore, featureConfig,
                () -> remoteSync != null && featureConfig.globalMarketEnabled ? remoteSync : null,
                this::chatNotice);
        // Listing listener that also feeds the watchlist. It is registered after the one in
        // startBackendIntegration and repeats that listener's inference and upload steps.
        market.setListingListener(l -> {
            if (localInference != null && l.itemSnapshot() != null && l.itemSnapshot().eventItem() != null) {
                localInference.markDirty();
            }
            if (remoteSync != null) remoteSync.enqueueListing(l);
            if (watchlist != null) {
                // Uses the insight MarketService judged last. A discount is passed on only when it
                // is present and positive, otherwise null; for example -5% or 0% gives null, while
                // 12% is forwarded.
                MarketInsight ins = market.lastJudged();
                watchlist.onListing(l, ins != null && ins.discountPercent() != null
                        && !(ins.discountPercent().doubleValue() <= 0) ? ins.discountPercent() : null);
            }
        });
        // The overlay draws and handles input over container screens. The market-browser callback
        // lets it open AuctionScreen with the items it captured.
        auctionOverlay = new AuctionLiveOverlay(auctions, market, LOGGER, featureConfig.debugAuctionParsing);
        auctionOverlay.setMarketBrowser((source, captured) -> openMarketBrowser(Minecraft.getInstance(), source, captured));
        hudManager = new HudManager(featureStorage);
        dealHud = new DealHud(featureConfig, hudManager);
        // Three mappings share one category, with defaults L for the dashboard quick action, R for
        // the function board and K for the item metadata debugger.
        var category = KeyMapping.Category.register(Identifier.fromNamespaceAndPath("sydetor", "general"));
        open = KeyMappingHelper.registerKeyMapping(new KeyMapping("key.sydetor.open", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_L, category));
        wheel = KeyMappingHelper.registerKeyMapping(new KeyMapping("key.sydetor.wheel", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_R, category));
        itemDebug = KeyMappingHelper.registerKeyMapping(new KeyMapping("key.sydetor.item_debug", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_K, category));
        // Runs for every screen as it opens; the per-screen handlers registered here belong to
        // that screen instance.
        ScreenEvents.AFTER_INIT.register((client, screen, width, height) -> {
            if (screen instanceof AbstractContainerScreen<?>) {
                auctionOverlay.onScreenOpened(screen);
                ScreenEvents.afterExtract(screen).register((current, graphics, mouseX, mouseY, delta) ->
                        auctionOverlay.render(current, graphics, mouseX, mouseY));
                // Returning false from these allow callbacks cancels the event for the screen.
                // While the overlay is visible, releases and drags are kept from the container
                // beneath, and the overlay itself decides clicks and scrolls.
                ScreenMouseEvents.allowMouseClick(screen).register((current, event) -> auctionOverlay.click(current, event));
                ScreenMouseEvents.allowMouseRelease(screen).register((current, event) -> !auctionOverlay.visible(current));
                ScreenMouseEvents.allowMouseDrag(screen).register((current, event, deltaX, deltaY) -> !auctionOverlay.visible(current));
                ScreenMouseEvents.allowMouseScroll(screen).register((current, mouseX, mouseY, horizontal, vertical) ->
                        auctionOverlay.scroll(current, vertical));
                ScreenKeyboardEvents.allowKeyPress(screen).register(auctionOverlay::allowKeyPress);
                ScreenKeyboardEvents.allowCharType(screen).register(auctionOverlay::allowCharType);
            }
            // Records wheel and debug presses made while a container screen has focus as flags for
            // the next tick. The !wheelHeld check ignores repeats while the key stays down.
            if (screen instanceof AbstractContainerScreen<?>) ScreenKeyboardEvents.beforeKeyPress(screen).register((current, event) -> {
                if (wheel.matches(event) && !wheelHeld) { wheelHeld = true; wheelRequested = true; }
                if (itemDebug.matches(event)) {
                    itemDebugRequested = true;
                    // The accessor exposes the container's hovered slot. The item is copied now
                    // because the slot may hold something else by the next tick.
                    var slot = ((AuctionScreenAccessor) current).sydetor$getHoveredSlot();
                    pendingDebugStack = slot != null && !slot.getItem().isEmpty() ? slot.getItem().copy() : null;
                }
            });
            // FunctionBoardScreen is skipped because openFunctionBoard hands it the wheel mapping,
            // a live key check and a close callback that clears wheelHeld.
            if (!(screen instanceof FunctionBoardScreen))
                ScreenKeyboardEvents.beforeKeyRelease(screen).register((current, event) -> {
                    // Releasing the wheel key on any other screen clears both flags, so a press
                    // and release within one tick does not open the board.
                    if (wheel.matches(event)) { wheelHeld = false; wheelRequested = false; }
                });
        });
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
            // Session-scoped sources are cleared on every join, before the MixelPixel check, so
            // sources from another server do not carry over.
            discoveredSpecialItems.clearSessionSources();
            if (MixelPixelServerDetector.connected(client)) startSession(client);
        });
        ClientPlayConnectionEvents.DISCONNECT.register((handler,client) -> {
            // Discovered items are saved before their session sources are cleared.
            discoveredSpecialItems.save();
            discoveredSpecialItems.clearSessionSources();
            endSession();
        });
        ClientLifecycleEvents.CLIENT_STOPPING.register(client -> {
            // Shutdown order: stop the dashboard, flush discovered items, close the session and
            // save the context, then stop the backend and inference before the final evidence and
            // watchlist saves.
            if (dashboard != null) dashboard.close(); discoveredSpecialItems.save();
            endSession(); context.save();
            if (remoteSync != null) remoteSync.close();
            if (localInference != null) localInference.close();
            // localVariantEvidence is created unconditionally in startBackendIntegration, unlike
            // localInference and remoteSync, so it needs no null check.
            localVariantEvidence.save(System.currentTimeMillis());
            watchStore.saveIfDirty();
        });
        // Game messages include action-bar text, where overlay is true. Returning true always lets
        // the message display, and only non-overlay messages are routed to the HUD.
        ClientReceiveMessageEvents.ALLOW_GAME.register((message, overlay) -> {
            observeMessage(message, overlay);
            if (!overlay && MixelPixelServerDetector.connected(Minecraft.getInstance()))
                hudManager.routeMessage(message, false, System.currentTimeMillis());
            return true;
        });
        // Player chat is routed to the HUD in decorated form, with true marking it as chat rather
        // than a game message.
        ClientReceiveMessageEvents.ALLOW_CHAT.register((message, signed, sender, params, receivedAt) -> {
            if (MixelPixelServerDetector.connected(Minecraft.getInstance())) {
                links.observe(message.getString(), featureConfig.maxLinkHistory);
                hudManager.routeMessage(params.decorate(message), true, System.currentTimeMillis());
            }
            return true;
        });
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // The dashboard server is built on first use of the open key, and openQuickAction
            // relies on it being non-null.
            while (open.consumeClick()) { if (dashboard == null) dashboard = new DashboardServer(context, client, LOGGER, market, discoveredSpecialItems, canonicalEvents, featureStorage, remoteSync); openQuickAction(client); }
            // A request from the container-screen key handler counts only if the key was not
            // released since then; the request is spent either way.
            boolean openWheelNow = wheelRequested && wheelHeld;
            wheelRequested = false;
            boolean wheelClicked = false;
            while (wheel.consumeClick()) wheelClicked = true;
            // Outside screens, clicks arrive through consumeClick. Draining all of them and
            // checking the live key state opens the board once per physical press.
            if (wheelClicked && !wheelHeld && wheelPhysicallyDown(client)) { wheelHeld = true; openWheelNow = true; }
            // The board is not reopened while it is already showing.
            if (openWheelNow && !(client.gui.screen() instanceof FunctionBoardScreen)) openFunctionBoard(client);
            // Screen release handlers only run while a screen is open, so with no screen open the
            // live key state clears wheelHeld.
            if (wheelHeld && client.gui.screen() == null && !wheelPhysicallyDown(client)) wheelHeld = false;
            // A debug request from the screen handler and clicks made outside screens both lead to
            // a single debugger opening.
            boolean openDebugNow = itemDebugRequested;
            itemDebugRequested = false;
            while (itemDebug.consumeClick()) openDebugNow = true;
            if (openDebugNow) openItemDebugger(client);
            auctionOverlay.tick(client);
            if (client.player != null) {
                watchlist.tick(System.currentTimeMillis());
                // ticks has not been incremented yet at this point; at 20 ticks per second these
                // polls run every 5 and 10 seconds.
                if (ticks % 100 == 0) checkForUpdate(client);   // ~5s
                if (ticks % 200 == 0) checkStrongDeals(client); // ~10s strong-deal alert poll
            }
            // Auction capture runs every fourth tick, five times a second, and is skipped when not
            // on MixelPixel.
            if (ticks % 4 == 0 && MixelPixelServerDetector.connected(client)) observeAuction(client);
            // Pre-increments, so this once-per-second block sees the new value, unlike the checks
            // above that use the old one. Example: ticks 19 becomes 20 and the block runs.
            if (++ticks % 20 == 0 && MixelPixelServerDetector.connected(client)) {
                scanSpecialItems(client);
                // Starts a session if the join-time start produced none, for example when the
                // profile id was missing or the server was detected later.
                if (context.sessions.activeAccount() == null) startSession(client);
                menus.scan(client, context.settings.debugMode, LOGGER).ifPresent(parsed -> {
                    var active = context.sessions.activeAccount();
                    if (active != null && context.tracker.updateJobProgress(active, parsed))
                        LOGGER.info("Job data updated from menu: {}", parsed.job());
                });
            } else if (ticks % 20 == 0 && context.sessions.activeAccount() != null) endSession();
            // The daily rollover check also runs when not on MixelPixel.
            if (ticks % 20 == 0) context.rolloverDaily();
            context.saveIfDue();
            discoveredSpecialItems.saveIfDue();
            // Every 1200 ticks, about a minute, inference reruns only if listings or evidence
            // marked it dirty, and variant evidence is saved when due.
            if (ticks % 1_200 == 0) {
                long now = System.currentTimeMillis();
                if (localInference != null) localInference.runIfDirty(market::observations, now);
                localVariantEvidence.saveIfDue(now);
            }
        });
    }

    private void startBackendIntegration() {
        // Created even when inference is off, because the holding listener below records evidence
        // regardless.
        localVariantEvidence = new LocalVariantEvidence(featureStorage);
        if (featureConfig.localCanonicalInference) localInference =
                new LocalCanonicalInference(canonicalEvents, inferredCanonicals, localVariantEvidence, LOGGER);
        // Leaves remoteSync null when the network is disabled; every step below handles that case.
        connectBackend();
        // The supplier is checked per call and returns null when the backend is missing or global
        // market data is switched off.
        market.setGlobalMarket(() ->
                remoteSync != null && featureConfig.globalMarketEnabled ? remoteSync : null);
        market.setListingListener(listing -> {
            if (localInference != null && listing.itemSnapshot() != null
                    && listing.itemSnapshot().eventItem() != null) localInference.markDirty();
            if (remoteSync != null) remoteSync.enqueueListing(listing);
        });
        market.setSaleListener((sale, listing) -> {
            if (remoteSync != null) remoteSync.enqueueSale(sale, listing);
        });
        market.setPageListener(page -> {
            if (remoteSync != null) remoteSync.enqueuePage(page);
        });
        // Only items whose base Minecraft item is condition-eligible are recorded. A true result
        // from record marks inference dirty, while sharing with the backend depends on
        // shareSpecialItemEvidence and not on that result.
        discoveredSpecialItems.setHoldingListener((observation, source) -> {
            var base = observation.baseMinecraftItem();
            if (!ConditionEligibleItems.supports(base)) return;
            var specialId = observation.identity().specialItemId();
            if (localVariantEvidence.record(specialId, base, observation.enchantments(), source,
                    System.currentTimeMillis()) && localInference != null) localInference.markDirty();
            if (remoteSync != null && featureConfig.shareSpecialItemEvidence)
                remoteSync.enqueueEvidence(specialId, base, observation.enchantments(), source);
        });
    }

    /**
     * Polls the strong-deal alert feed and chat-notifies the player about STRONG deals
     * that pass every configured gate. Alerted listings are remembered (persisted), so
     * the same listing is not announced again within the cooldown.
     */
    private void checkStrongDeals(Minecraft client) {
        // Four gates must hold: on MixelPixel, a backend present, global market enabled and
        // strong-deal alerts enabled.
        if (!MixelPixelServerDetector.connected(client) || remoteSync == null
                || !featureConfig.globalMarketEnabled || !featureConfig.strongDealAlertsEnabled) return;
        var alerts = remoteSync.alerts();
        // Only a FRESH alert snapshot that holds a value is used; any other state waits for the
        // next poll.
        if (alerts.state() != GlobalMarketData.State.FRESH || alerts.value() == null) return;
        long now = System.currentTimeMillis();
        // Bound the memory: forget anything older than a day.
        strongAlertMemory.seen.entrySet().removeIf(e -> e.getValue() == null
                || now - e.getValue() > 86_400_000L);
        var confidences = List.of(MarketModels.Confidence.values()).stream().map(Enum::name).toList();
        for (var d : alerts.value().deals()) {
            // Skips deals without a positive listing id, since ids key the memory map, and any
            // grade other than STRONG.
            if (d.listingId() <= 0 || !"STRONG".equals(d.grade())) continue;
            if (d.netProfit() < featureConfig.strongDealAlertMinProfit) continue;
            if (d.discountPercent() < featureConfig.strongDealAlertMinDiscount) continue;
            if (now - d.lastSeen() > 300_000L) continue; // only deals seen within the last five minutes
            // Comparison is by declaration order, so the setting acts as a minimum. A string that
            // names no Confidence constant, null included, ranks -1: such a deal is skipped, and
            // such a minimum lets every deal through.
            if (confidences.indexOf(d.confidence()) < confidences.indexOf(featureConfig.strongDealAlertMinConfidence)) continue;
            // An unset or unknown minimum ranks 0 and lets every deal through, while HIGH admits
            // only HIGH deals.
            if (liquidityRank(d.liquidity()) < liquidityRank(featureConfig.strongDealAlertMinLiquidity)) continue;
            // The cooldown has a 60-second floor. Example: a setting of 30 gives 60000 ms, so a
            // listing alerted at t is skipped until t+60000; a listing never alerted defaults to 0
            // and passes.
            if (now - strongAlertMemory.seen.getOrDefault(d.listingId(), 0L)
                    < Math.max(60, featureConfig.strongDealAlertCooldownSeconds) * 1_000L) continue;
            strongAlertMemory.seen.put(d.listingId(), now);
            // Saved on each new alert, so the memory is written before the notice appears.
            featureStorage.save("strong-deal-alerts.json", featureStorage.encode(strongAlertMemory));
            chatNotice("STRONG DEAL: " + d.displayName() + " ×" + d.quantity()
                    + " · ask " + d.price() + " · value " + Math.round(d.marketValue())
                    + " · " + Math.round(d.discountPercent()) + "% below"
                    + " · net " + Math.round(d.netProfit())
                    + " · " + d.confidence() + " · seller " + d.seller()
                    + " · " + d.category() + " page " + d.page());
        }
    }

    private static int liquidityRank(String level) {
        // Null is treated as UNKNOWN, which ranks 0 like any unlisted value.
        return switch (level == null ? "UNKNOWN" : level) {
            case "HIGH" -> 3;
            case "MEDIUM" -> 2;
            case "LOW" -> 1;
            default -> 0;
        };
    }

    /** Sends a gold-coloured system chat line to the player. */
    private void chatNotice(String text) {
        var client = Minecraft.getInstance();
        // Without a player there is nowhere to show the notice, so it is dropped.
        if (client.player != null) client.player.sendSystemMessage(
                Component.literal(text).withStyle(style -> style.withColor(0xFFD44A)));
    }

    /** Announces a newer release once per version. */
    private void checkForUpdate(Minecraft client) {
        if (remoteSync == null || !featureConfig.updateChecksEnabled || client.player == null) return;
        var release = remoteSync.latestRelease();
        // Nothing happens until the release fetch holds a value.
        if (!release.state().hasValue()) return;
        // Null when no minecraft mod container is found, and check receives it as is.
        String minecraft = FabricLoader.getInstance().getModContainer("minecraft")
                .map(mc -> mc.getMetadata().getVersion().getFriendlyString()).orElse(null);
        // check receives the running mod version, the Minecraft version and the last announced
        // version. Storing notice.version() and saving the config keeps the same release from
        // being announced again, even after a restart.
        UpdateNotice.check(true, clientVersion(), minecraft, release.value(),
                        featureConfig.announcedUpdateVersion, backendUrl)
                .ifPresent(notice -> {
                    featureConfig.announcedUpdateVersion = notice.version();
                    featureConfig.save(featureStorage);
                    client.player.sendSystemMessage(
                            Component.literal("◆ " + notice.headline() + " · ")
                                    .withStyle(style -> style.withColor(0x5FE3EF))
                                    .append(Component.literal("View update")
                                            .withStyle(style -> style.withColor(0xFFD44A).withUnderlined(true)
                                                    .withClickEvent(new ClickEvent.OpenUrl(notice.page())))));
                });
    }

    private String clientVersion() {
        // Returns unknown when the mod container is absent; the result also goes into the backend
        // user agent.
        return FabricLoader.getInstance().getModContainer("sydetor")
                .map(mc -> mc.getMetadata().getVersion().getFriendlyString()).orElse("unknown");
    }

    private void connectBackend() {
        // Settings resolve from JVM properties, the environment and whether this is a development
        // environment; reason() explains a disabled result in the log.
        var resolved = NetworkSettings.resolve(System.getProperties(), System.getenv(),
                FabricLoader.getInstance().isDevelopmentEnvironment());
        if (!resolved.enabled()) {
            LOGGER.info("Mixel Companion network connection is off: {}", resolved.reason());
            return;
        }
        // An enabled result is expected to carry a backend URI; orElseThrow fails initialisation
        // otherwise.
        URI backend = resolved.backend().orElseThrow();
        String version = clientVersion();
        remoteSync = new RemoteSyncService(backend, new InstallationIdentity(featureStorage),
                new UploadQueue(featureStorage), inferredCanonicals,
                new HttpBackendTransport(backend, "SydeTor/" + version),
                LOGGER, version, System::currentTimeMillis, featureStorage);
        // backendUrl is set only after the service starts, so with the network off the settings
        // screen's URL supplier uses its fallback.
        remoteSync.start();
        backendUrl = backend.toString();
    }

    private boolean wheelPhysicallyDown(Minecraft client) {
        // An unbound mapping is never down.
        if (wheel.isUnbound()) return false;
        // Parses the saved key name to learn whether it is a keyboard key or a mouse button, then
        // polls the window directly; other input types fall back to the mapping's own state.
        var key = InputConstants.getKey(wheel.saveString());
        return switch (key.getType()) {
            case KEYSYM -> InputConstants.isKeyDown(client.getWindow(), key.getValue());
            case MOUSE -> GLFW.glfwGetMouseButton(client.getWindow().handle(), key.getValue()) == GLFW.GLFW_PRESS;
            default -> wheel.isDown();
        };
    }

    private void scanSpecialItems(Minecraft client) {
        if (client.player != null) {
            // Checks every inventory slot once per second. The source string joins the slot index
            // and the item-and-components hash, so a changed stack in the same slot counts as a
            // new source.
            for (int index = 0; index < client.player.getInventory().getContainerSize(); index++) {
                var stack = client.player.getInventory().getItem(index);
                if (!stack.isEmpty()) discoveredSpecialItems.observe(stack,
                        "inventory|" + index + "|" + ItemStack.hashItemAndComponents(stack));
            }
        }
        // Open container screens are scanned too, except auction screens; their source keys carry
        // the container id and the slot index.
        if (client.gui.screen() instanceof AbstractContainerScreen<?> screen && !auctions.isAuctionScreen(client))
            for (var slot : screen.getMenu().slots)
                if (slot.hasItem()) discoveredSpecialItems.observe(slot.getItem(),
                        "container|" + screen.getMenu().containerId + "|" + slot.index + "|"
                                + ItemStack.hashItemAndComponents(slot.getItem()));
    }

    private void openItemDebugger(Minecraft client) {
        var stack = pendingDebugStack;
        pendingDebugStack = null;
        // Falls back to a copy of the main-hand item when nothing was hovered at the key press.
        if (stack == null || stack.isEmpty()) stack = client.player == null ? null : client.player.getMainHandItem().copy();
        if (stack == null || stack.isEmpty() || client.level == null) {
            if (client.player != null) client.player.sendSystemMessage(
                    Component.literal("Item Metadata Debugger: Hover an item or hold one in your main hand."));
            return;
        }
        // On MixelPixel, the debugged item is also recorded as a discovered special item.
        if (MixelPixelServerDetector.connected(client)) discoveredSpecialItems.observe(stack);
        // reportSubject gives null for items without a special identity or with an ineligible
        // base, and reporter gives null without a backend.
        client.gui.setScreen(new ItemMetadataDebugScreen(ItemMetadataDump.capture(client, stack, canonicalEvents))
                .report(reportSubject(stack), reporter()));
    }

    private void openFunctionBoard(Minecraft client) {
        // Passed to the favourites submenu as its manage action; it opens the homes editor with no
        // parent screen.
        Runnable manageHomes = () -> client.gui.setScreen(new FavouriteHomesScreen(null, boardConfig, featureStorage));
        // Three categories, with Favourites as a submenu of Home. FunctionBoard.configured applies
        // boardConfig to them before display.
        var categories = List.of(
                new BoardCategory("general", "General", "\u2726", MixelTheme.CYAN, List.of(
                        BoardAction.leaf("fullbright", "Toggle Fullbright", "\u263c", BoardAction.Type.TOGGLE,
                                () -> FullbrightController.toggle(client, featureConfig, featureStorage)),
                        BoardAction.leaf("hud", "HUD Editor", "\u25a6", BoardAction.Type.SCREEN,
                                () -> client.gui.setScreen(new HudEditorScreen(hudManager, null, boardConfig, featureStorage))),
                        BoardAction.leaf("settings", "Settings", "\u2699", BoardAction.Type.SCREEN,
                                () -> client.gui.setScreen(settingsScreen())))),
                new BoardCategory("auction", "Auction", "\u25c7", MixelTheme.GOLD, List.of(
                        BoardAction.leaf("listings", "View Listings", "\u2261", BoardAction.Type.COMMAND,
                                () -> auctionOverlay.open(client)),
                        BoardAction.leaf("create-auction", "Create Auction", "+", BoardAction.Type.INPUT,
                                () -> client.gui.setScreen(new BoardInputScreen("Create Auction", "Price",
                                        "Create auction", BoardCommands::price, false,
                                        (value, ignored) -> BoardCommands.send(client, boardConfig.createAuctionCommand,
                                                Map.of("price", value))))),
                        BoardAction.leaf("own-listings", "Own Listings", "\u25a3", BoardAction.Type.COMMAND,
                                () -> {
                                    // A blank own-listings command opens the command setup screen
                                    // instead of sending nothing.
                                    if (boardConfig.viewOwnListingsCommand == null || boardConfig.viewOwnListingsCommand.isBlank())
                                        client.gui.setScreen(new BoardCommandsScreen(null, boardConfig, featureStorage));
                                    else BoardCommands.send(client, boardConfig.viewOwnListingsCommand, Map.of());
                                }))),
                new BoardCategory("home", "Home", "\u2302", MixelTheme.GREEN, List.of(
                        BoardAction.leaf("homes", "Homes", "\u2261", BoardAction.Type.COMMAND,
                                () -> BoardCommands.send(client, boardConfig.viewHomesCommand, Map.of())),
                        BoardAction.leaf("add-home", "Add Home", "+", BoardAction.Type.INPUT,
                                () -> client.gui.setScreen(new BoardInputScreen("Add Home", "Home name", "Add home",
                                        BoardCommands::homeName, true,
                                        (name, favourite) -> {
                                            // If the set-home command is not sent, the callback
                                            // returns false and no favourite is stored.
                                            if (!BoardCommands.send(client, boardConfig.setHomeCommand, Map.of("name", name)))
                                                return false;
                                            // Adds a favourite only when it is ticked and no
                                            // favourite already has this home name, passing the
                                            // name for both arguments.
                                            if (favourite && boardConfig.favourites.stream().noneMatch(item -> item.homeName.equals(name))) {
                                                boardConfig.add(name, name);
                                                boardConfig.save(featureStorage);
                                            }
                                            return true;
                                        }))),
                BoardAction.submenu("favourites", "Favourites", "\u2606", () -> FavouriteBoardActions.page(
                        boardConfig, 0, favourite -> BoardCommands.send(client, boardConfig.visitHomeCommand,
                                Map.of("name", favourite.homeName)), manageHomes)))));
        // The board receives the wheel mapping and the live key check. Its close callback clears
        // wheelHeld and drains queued clicks, so the next tick does not reopen it.
        client.gui.setScreen(new FunctionBoardScreen(FunctionBoard.configured(categories, boardConfig), wheel,
                () -> wheelPhysicallyDown(client), () -> {
                    wheelHeld = false;
                    while (wheel.consumeClick()) {
                    }
                }));
    }

    /** Opens the larger market browser over the live auction screen. */
    private void openMarketBrowser(Minecraft client, AbstractContainerScreen<?> source,
                                   List<AuctionObserver.RawItem> captured) {
        // The browser's dashboard button needs a server, so one is built here if the open key was
        // never used.
        if (dashboard == null)
            dashboard = new DashboardServer(context, client, LOGGER, market, discoveredSpecialItems,
                    canonicalEvents, featureStorage, remoteSync);
        client.gui.setScreen(new AuctionScreen(market, null, captured, canonicalEvents, discoveredSpecialItems, source,
                () -> openConfiguredDashboard(client))
                .reporter(reporter())
                .reportStates(reportStates())
                .watchlist(watchStore)
                .configSaver(() -> featureConfig.save(featureStorage))
                .onReturn(() -> {
                    // Returns to the auction screen only if the player still has its menu open;
                    // otherwise the browser closes to no screen.
                    if (client.player != null && client.player.containerMenu == source.getMenu()) {
                        client.gui.setScreen(source);
                        auctionOverlay.open(client);
                    } else client.gui.setScreen(null);
                }));
    }

    private Function<ReportDraft, RemoteSyncService.ReportOutcome> reporter() {
        // remoteSync is copied to a local, so the method reference binds to the current service;
        // the result is null without a backend.
        var sync = remoteSync;
        return sync == null ? null : sync::submitReport;
    }

    private AuctionScreen.ReportStates reportStates() {
        var sync = remoteSync;
        return sync == null ? null : sync::reportState;
    }

    private SettingsScreen.Network network() {
        // Each supplier and action reads remoteSync when called, so the settings screen sees the
        // status and sync of the current service.
        return new SettingsScreen.Network(() -> remoteSync == null ? null : remoteSync.status(),
                () -> { if (remoteSync != null) remoteSync.sync(); },
                () -> canonicalEvents.setMinimumInferredConfidence(featureConfig.minimumCanonicalConfidence),
                () -> backendUrl != null ? backendUrl : "https://market-backend.example");
    }

    private ReportClassificationScreen.Subject reportSubject(ItemStack stack) {
        var identity = SpecialItemIdentityExtractor.extract(stack);
        // Returns null for items without a special identity or whose base item is not
        // condition-eligible.
        if (identity.isEmpty()) return null;
        var base = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
        if (!ConditionEligibleItems.supports(base)) return null;
        var observation = SpecialItemObservation.from(stack, identity.get());
        // Resolves the item against canonical data, then assesses its condition from the
        // observation; the subject carries the condition name and the resolution's provenance.
        var resolution = canonicalEvents.resolve(identity.get().specialItemId(), base);
        var condition = EventItemConditionEvaluator.assess(resolution, observation).condition();
        return new ReportClassificationScreen.Subject(identity.get().specialItemId(),
                stack.getHoverName().getString(), base, observation.enchantments(), condition.name(),
                resolution.provenance());
    }

    private void openConfiguredDashboard(Minecraft client) {
        try {
            // A blank configured base URL starts the local dashboard; otherwise that URL is
            // parsed. A malformed URL throws IllegalArgumentException, which is caught below along
            // with IO failures and only logged.
            var url = featureConfig.dashboardBaseUrl == null || featureConfig.dashboardBaseUrl.isBlank()
                    ? dashboard.start() : URI.create(featureConfig.dashboardBaseUrl);
            BrowserOpener.open(client, client.gui.screen(), url);
        } catch (IOException | IllegalArgumentException exception) {
            LOGGER.warn("Cannot open dashboard URL", exception);
        }
    }

    private void observeAuction(Minecraft client) {
        // Leaving the auction screen clears the visible market data and the debug stamp, so the
        // same hover is logged again next time.
        if (!auctions.isAuctionScreen(client)) { market.clearVisible(); lastDebugItem = ""; return; }
        AuctionObserver.Capture capture = auctions.capture(client);
        int beforeDeals = market.deals().size();
        market.capture(capture);
        // A grown deal list means this capture added a deal, and its first entry is offered to the
        // HUD.
        if (market.deals().size() > beforeDeals) dealHud.offer(market.deals().getFirst());
        // observeAuction runs only on ticks divisible by 4, so this runs once every 20 ticks and
        // re-offers the refreshed deals.
        if (ticks % 20 == 0) for (var deal : market.refreshDeals()) dealHud.offer(deal);
        if (!featureConfig.debugAuctionParsing || !(client.gui.screen() instanceof AbstractContainerScreen<?> screen)) return;
        var slot = ((AuctionScreenAccessor) screen).sydetor$getHoveredSlot();
        if (slot == null) return;
        capture.rawItems().stream().filter(item -> item.slot() == slot.index).findFirst().ifPresent(item -> {
            // Slot, fingerprint and parsed price form the stamp, so a hovered item is logged once
            // until one of them changes.
            var stamp = item.slot() + "|" + item.fingerprint() + "|" + item.parsedPrice();
            if (stamp.equals(lastDebugItem)) return;
            lastDebugItem = stamp;
            LOGGER.info("Auction hovered raw item: {}", item);
        });
    }

    private void openQuickAction(Minecraft client) {
        boolean updated = false;
        if (MixelPixelServerDetector.connected(client)) {
            // Runs a menu scan on the key press, passing true; a successful job update is reported
            // in chat below.
            var parsed = menus.scan(client, context.settings.debugMode, LOGGER, true);
            var active = context.sessions.activeAccount();
            if (active != null && parsed.isPresent()) updated = context.tracker.updateJobProgress(active, parsed.get());
        }
        try {
            // start returns the dashboard URL, which is copied to the clipboard and sent as a
            // clickable chat link. An IOException from starting is logged and reported in chat.
            var url = dashboard.start();
            client.keyboardHandler.setClipboard(url.toString());
            if (client.player != null) {
                if (updated) client.player.sendSystemMessage(Component.literal("Mixel Companion: Jobdaten aktualisiert."));
                client.player.sendSystemMessage(
                        Component.literal("Dashboard öffnen · Link kopiert")
                                .withStyle(style -> style.withColor(0x56D5BC).withUnderlined(true)
                                        .withClickEvent(new ClickEvent.OpenUrl(url))));
            }
        } catch (IOException exception) {
            LOGGER.error("Could not start local dashboard", exception);
            if (client.player != null) client.player.sendSystemMessage(Component.literal("Mixel Companion: Dashboard konnte nicht gestartet werden. Siehe latest.log."));
        }
    }

    private void startSession(Minecraft client) {
        // No session is started without a profile id.
        UUID account = client.getUser().getProfileId();
        if (account == null) return;
        // Records the account and its name first, so accounts.get below finds it.
        context.seen(account, client.getUser().getName());
        context.sessions.begin(context.accounts.get(account),
                System.currentTimeMillis());
        LOGGER.info("MixelPixel session started for {}", client.getUser().getName());
    }

    private void observeMessage(Component message, boolean overlay) {
        var client = Minecraft.getInstance();
        if (!MixelPixelServerDetector.connected(client)) return;
        String raw = message.getString();
        // Action-bar text is parsed for jobs but kept out of the link history.
        if (!overlay) links.observe(raw, featureConfig.maxLinkHistory);
        if (context.settings.debugMode && raw.toLowerCase().contains("job"))
            LOGGER.info("Job message: {}", raw);
        // Job progress and separate XP gains are both parsed from the same text, labelled
        // ACTIONBAR or CHAT depending on overlay.
        messages.parse(List.of(raw), overlay ? DataSource.ACTIONBAR : DataSource.CHAT).ifPresent(parsed -> {
            var active = context.sessions.activeAccount();
            if (active != null && context.tracker.updateJobProgress(active, parsed))
                LOGGER.info("Job data updated from message: {}", parsed.job());
        });
        var active = context.sessions.activeAccount();
        // XP gains are applied only while a session account is active.
        if (active != null) gains.parse(raw).ifPresent(xp -> context.tracker.applyXpGain(
                active, xp.job(), xp.xp(), overlay ? DataSource.ACTIONBAR : DataSource.CHAT));
    }

    private void endSession() {
        // HUD session data is cleared even when no session was active.
        if (hudManager != null) hudManager.clearSession();
        // finish returns false when nothing was finished, which skips saving, so repeated calls
        // from disconnect, shutdown and the tick loop do not save twice.
        if (!context.sessions.finish(System.currentTimeMillis())) return;
        context.markDirty(); context.save(); LOGGER.info("MixelPixel session finalized");
    }

}
