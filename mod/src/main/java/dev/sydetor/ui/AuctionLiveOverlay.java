/*
 * Panel drawn at the right of auction container screens: the visible listings with price, value,
 * discount and deal grade from MarketService, a search field filtering by name, scrolling, a close
 * box and a button that opens the market browser with the items captured from the screen. While
 * the panel is shown it takes clicks on it and the wheel; while its search field is focused it
 * takes all typing, so the container gets none.
 */
package dev.sydetor.ui;

import dev.sydetor.market.AuctionObserver;
import dev.sydetor.market.MarketInsight;
import dev.sydetor.market.MarketService;

import java.util.List;
import java.util.Locale;
import java.util.function.BiConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;

import org.lwjgl.glfw.GLFW;
import org.slf4j.Logger;

/**
 * Rendering and input share one state. click() runs layout() again with no graphics object before
 * handing the point to ui.click, so the click targets built by PanelUi match the rows of the
 * current filter and scroll.
 */
public final class AuctionLiveOverlay {
    /**
     * WIDTH is the panel width, ROWS the listings per page and LINE the row height, all in pixels
     * except ROWS. The panel spans (ROWS + 3) * LINE + 10 = 13 * 11 + 10 = 153 pixels, drawn from
     * y = 4.
     */
    static final int WIDTH = 200, ROWS = 10, LINE = 11;
    private final AuctionObserver auctions;
    private final MarketService market;
    private final Logger logger;
    private final boolean debug;
    private final PanelUi ui = new PanelUi();
    /**
     * Stays null until setMarketBrowser is called, and while it is null the Markt-Browser button
     * does nothing.
     */
    private BiConsumer<AbstractContainerScreen<?>, List<AuctionObserver.RawItem>> browser;
    /**
     * hidden survives screen changes and is cleared only by open(). searching is the search-field
     * focus that routes keys and characters into query.
     */
    private boolean hidden, searching;
    /**
     * query is not reset on onScreenOpened, so the filter carries over to the next auction screen.
     */
    private String query = "";
    /**
     * scroll is the index of the first shown row. Wheel and typing change it freely, and layout()
     * clamps it into range.
     */
    private int scroll;

    public AuctionLiveOverlay(AuctionObserver auctions, MarketService market, Logger logger, boolean debug) {
        this.auctions = auctions; this.market = market; this.logger = logger; this.debug = debug;
    }

    public void setMarketBrowser(BiConsumer<AbstractContainerScreen<?>, List<AuctionObserver.RawItem>> browser) { this.browser = browser; }

    /**
     * Resets the page and the focus but keeps hidden and query as they were.
     */
    public void onScreenOpened(Screen screen) { scroll = 0; searching = false; }

    /** Shows the panel again after it was closed. */
    public void open(Minecraft client) { hidden = false; scroll = 0; }

    /**
     * Drops the search focus once no container screen is open, so typing goes back to the game.
     */
    public void tick(Minecraft client) { if (!(client.gui.screen() instanceof AbstractContainerScreen<?>)) searching = false; }

    /**
     * Shown only for the screen the client currently displays, only for a container screen and
     * only while AuctionObserver recognises the auction.
     */
    public boolean visible(Screen screen) {
        var client = Minecraft.getInstance();
        return !hidden && screen instanceof AbstractContainerScreen<?> && screen == client.gui.screen() && auctions.isAuctionScreen(client);
    }

    public void render(Screen screen, GuiGraphics g, int mouseX, int mouseY) { if (visible(screen)) layout(screen, g); }

    /** False (cancel for the container) when the click hit the panel. */
    public boolean click(Screen screen, MouseButtonEvent e) {
        if (!visible(screen)) return true;
        // Focus is dropped on every click, even one outside the panel. A click on the search line
        // sets it back through ui.click.
        searching = false;
        layout(screen, null);
        // The left bound, screen.width - WIDTH - 6, is the left edge of the background fill. The
        // lower bound is 4 + 153 = 157, so clicks below the panel pass through.
        if (e.x() < screen.width - WIDTH - 6 || e.y() > 4 + (ROWS + 3) * LINE + 10) return true;
        ui.click(e.x(), e.y());
        return false;
    }

    public boolean scroll(Screen screen, double vertical) {
        if (!visible(screen)) return true;
        // signum moves exactly one row per wheel notch whatever the delta, and wheel-up (positive)
        // moves toward the top. The wheel is consumed anywhere on the screen while the panel is
        // shown, not only over it.
        scroll = Math.max(0, scroll - (int) Math.signum(vertical));
        return false;
    }

    public boolean allowKeyPress(Screen screen, KeyEvent e) {
        // While focused, every key is swallowed. Escape only ends the focus, so the container
        // screen stays open.
        if (!searching || !visible(screen)) return true;
        if (e.key() == GLFW.GLFW_KEY_ESCAPE || e.key() == GLFW.GLFW_KEY_ENTER) searching = false;
        else if (e.key() == GLFW.GLFW_KEY_BACKSPACE && !query.isEmpty()) query = query.substring(0, query.length() - 1);
        return false;
    }

    public boolean allowCharType(Screen screen, CharacterEvent e) {
        if (!searching || !visible(screen)) return true;
        // A new character restarts the filtered list at its first row.
        query += e.codepointAsString(); scroll = 0;
        return false;
    }

    private void layout(Screen screen, GuiGraphics g) {
        var client = Minecraft.getInstance();
        ui.begin(g, client.font);
        // An empty or blank query keeps every listing, since any name contains "".
        String q = query.trim().toLowerCase(Locale.ROOT);
        var rows = market.visible().stream()
                .filter(l -> l.itemSnapshot().plainName().toLowerCase(Locale.ROOT).contains(q)).toList();
        // Example: 25 matches with ROWS 10 allow a scroll of 0 to 15. With 10 or fewer matches the
        // scroll is always 0.
        scroll = Math.clamp(scroll, 0, Math.max(0, rows.size() - ROWS));
        int x = screen.width - WIDTH - 4, y = 4;
        // The fill covers the header, the search line, ten rows and the button line beneath them.
        ui.fill(x - 2, y - 2, x + WIDTH, y + (ROWS + 3) * LINE + 10, 0xC0101018);
        ui.text(x, y, "Markt · " + rows.size() + " Angebote", MixelTheme.CYAN);
        ui.button(x + WIDTH - 20, y, "x", () -> hidden = true);
        // y is advanced inside the call, so the search line sits at y = 15 and the first listing
        // at 26.
        ui.area(x, y += LINE, "Suche: " + query + (searching ? "_" : ""), 0xFFFFFF, () -> searching = true);
        for (var l : rows.subList(scroll, Math.min(rows.size(), scroll + ROWS))) {
            var insight = market.insight(l);
            ui.area(x, y += LINE, describe(l.itemSnapshot().plainName(), l.price(), l.quantity(), insight),
                    insight != null && insight.deal() != null ? MixelTheme.GREEN : 0xDDDDDD,
                    () -> { if (debug) logger.info("Overlay listing {} -> {}", l, insight); });
        }
        // The button sits at a fixed y of 4 + 13 * 11 = 147, however many rows match. The browser
        // gets a fresh capture of the screen's items taken at click time, and the cast holds
        // because visible() admits only container screens.
        ui.button(x, 4 + (ROWS + 3) * LINE, "Markt-Browser", () -> {
            if (browser != null) browser.accept((AbstractContainerScreen<?>) screen, auctions.capture(client).rawItems());
        });
    }

    /** One row: name, price, value of the quantity, discount and deal grade where known. */
    static String describe(String name, Long price, int quantity, MarketInsight insight) {
        // Names longer than 18 characters are cut to 17 plus an ellipsis. A quantity is shown only
        // when it is above 1.
        var s = new StringBuilder(name.length() > 18 ? name.substring(0, 17) + "…" : name)
                .append(quantity > 1 ? " ×" + quantity : "").append(" · ").append(PanelUi.money(price));
        if (insight == null) return s.toString();
        // The value covers the whole stack: for example 1200 per item times quantity 3 shows
        // ≈3600.
        if (insight.perItemValue() != null) s.append(" · ≈").append(PanelUi.money(insight.perItemValue() * quantity));
        if (insight.discountPercent() != null) s.append(" · ").append(Math.round(insight.discountPercent())).append("%");
        if (insight.deal() != null) s.append(" · ").append(insight.deal().grade());
        return s.toString();
    }
}
