package dev.sydetor.hud;

import static org.junit.jupiter.api.Assertions.*;

import dev.sydetor.core.CompanionFeaturesConfig;
import dev.sydetor.market.MarketModels;
import dev.sydetor.persistence.JsonStorage;
import dev.sydetor.ui.DealHud;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.network.chat.Component;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.slf4j.LoggerFactory;

class HudRoutingTest {
    @TempDir Path dir;

    private JsonStorage storage() { return new JsonStorage(dir, LoggerFactory.getLogger("t")); }

    @Test void messagesGoToTheElementsThatTakeThem() {
        var hud = new HudManager(storage());
        assertTrue(hud.routeMessage(Component.literal("Dein Item wurde im Auktionshaus verkauft"), false, 1000));
        assertTrue(hud.routeMessage(Component.literal("Steve: auction tonight?"), true, 1000));
        assertEquals(List.of("Dein Item wurde im Auktionshaus verkauft"), hud.element("auction").lines(2000));
        assertEquals(List.of(), hud.element("auction").lines(1000 + 21_000));
        hud.element("auction").hideInChat = true;
        assertFalse(hud.routeMessage(Component.literal("Auktion beendet"), false, 3000));
        hud.clearSession();
        assertEquals(List.of(), hud.element("auction").lines(3000));
    }

    @Test void dealsReachTheDealElementOnceEachWhileEnabled() {
        var hud = new HudManager(storage());
        var features = new CompanionFeaturesConfig();
        var deals = new DealHud(features, hud);
        var item = new MarketModels.ItemSnapshot("minecraft:diamond", "Diamant", "Diamant", 1, "", null, null, null, null,
                MarketModels.Classification.NORMAL_ITEM, "fp", null, null);
        var deal = new MarketModels.Deal(new MarketModels.AuctionListing("id", 0, "s", 1500L, null, null, 1, item, "AH", List.of(), "h"), null, 0);
        deals.offer(deal); deals.offer(deal);
        assertEquals(1, hud.element(HudManager.DEALS).lines(System.currentTimeMillis()).size());
        assertTrue(hud.element(HudManager.DEALS).lines(System.currentTimeMillis()).getFirst().startsWith("Deal: Diamant · 1500"));
        hud.clearSession(); features.dealNotificationsEnabled = false;
        deals.offer(deal);
        assertTrue(hud.element(HudManager.DEALS).lines(System.currentTimeMillis()).isEmpty());
    }

    @Test void movedElementKeepsItsPlaceAfterRestart() {
        var hud = new HudManager(storage());
        hud.move(hud.element("jobs"), 120, 30); hud.save();
        var again = new HudManager(storage()).element("jobs");
        assertEquals(List.of(120, 30), List.of(again.x, again.y));
    }
}
