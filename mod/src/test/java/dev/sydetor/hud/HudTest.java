/*
 * Tests HudManager from three sides. The first test shows a chat line landing in a HUD element and
 * a HUD editor drag that is saved on stop. The second covers the routing and hiding rules for one
 * message and the expiry of its line. The third has DealHud add deal lines while honouring the
 * deal notification switch.
 */
package dev.sydetor.hud;

import static org.junit.jupiter.api.Assertions.*;
import static org.lwjgl.glfw.GLFW.*;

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
import standin.host.Host;

class HudTest {
    @TempDir Path dir;

    @Test void chatLineOnHudAndEditorMoveKept() throws Exception {
        var h = Host.start(dir);
        h.join("play.mixelpixel.net");
        h.chat("Dein Item wurde im Auktionshaus verkauft");
        assertTrue(h.hudText().contains("Dein Item wurde im Auktionshaus verkauft"));
        h.press(GLFW_KEY_R); h.tick(1); h.release(GLFW_KEY_R);
        h.key(GLFW_KEY_2);                                   // General > HUD Editor
        h.click(6, 151); h.click(200, 30);                   // pick Jobs, drop it
        h.stop();
        // A new HudManager reading the same sydetor folder sees the saved layout, which proves
        // that stop wrote the dragged position.
        var jobs = new HudManager(new JsonStorage(dir.resolve("sydetor"), LoggerFactory.getLogger("t"))).element("jobs");
        assertEquals(List.of(200, 30), List.of(jobs.x, jobs.y));
    }

    @Test void routingHidingAndExpiry() {
        var hud = new HudManager(new JsonStorage(dir, LoggerFactory.getLogger("t")));
        // The return value tells whether the message stays in chat. Here it is marked as player
        // chat (true), so it stays in chat and the auction element receives nothing.
        assertTrue(hud.routeMessage(Component.literal("Steve: auction?"), true, 0));   // player chat: not taken
        assertEquals(List.of(), hud.element("auction").lines(0));
        hud.element("auction").hideInChat = true;
        // With hideInChat set, a matching system message returns false. It is dropped from chat
        // and kept only in the element.
        assertFalse(hud.routeMessage(Component.literal("Auktion beendet"), false, 0));
        // The line was added at time 0. It is still shown at 19 000 ms and gone at 21 000 ms, so
        // expiry falls between those ages.
        assertEquals(List.of("Auktion beendet"), hud.element("auction").lines(19_000));
        assertEquals(List.of(), hud.element("auction").lines(21_000));
    }

    @Test void dealHudRefreshesAndObeysSwitch() {
        var hud = new HudManager(new JsonStorage(dir, LoggerFactory.getLogger("t")));
        var features = new CompanionFeaturesConfig();
        var item = new MarketModels.ItemSnapshot("minecraft:diamond", "Diamant", "Diamant", 1, "", null, null, null, null,
                MarketModels.Classification.NORMAL_ITEM, "fp", null, null);
        var deal = new MarketModels.Deal(new MarketModels.AuctionListing("id", 0, "s", 1500L, null, null, 1, item, "AH", List.of(), "h"), null, 0);
        var deals = new DealHud(features, hud);
        // The same deal is offered twice but yields a single line, so repeats are collapsed.
        deals.offer(deal); deals.offer(deal);
        assertEquals(List.of("Deal: Diamant · 1500"), hud.element(HudManager.DEALS).lines(System.currentTimeMillis()));
        // clearSession empties the element first. The empty result below therefore comes from the
        // switch being off, not from duplicate suppression.
        hud.clearSession(); features.dealNotificationsEnabled = false;
        deals.offer(deal);
        assertEquals(List.of(), hud.element(HudManager.DEALS).lines(System.currentTimeMillis()));
    }
}
