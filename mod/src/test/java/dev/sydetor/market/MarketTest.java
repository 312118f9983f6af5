/*
 * Exercises auction capture from end to end. An "Auktionshaus" container of twelve priced swords
 * is opened, then reopened with one cheap sword. The cheap sword must appear on the screen text
 * and as a HUD deal line, and stop must write its seller into market-history.json.
 */
package dev.sydetor.market;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.host.Host;

public class MarketTest {
    @TempDir Path dir;

    public static ItemStack blade(String price, String seller) {
        // Each lore holds a German price line, a seller line and the buy hint that
        // AuctionTooltipParser.hasPreviewHint accepts.
        return Host.item("{\"id\":\"minecraft:diamond_sword\",\"name\":\"Blade\",\"lore\":[\"Preis: " + price + "\",\"Verkäufer: " + seller + "\",\"Klicke zum Kaufen\"]}");
    }

    @Test void auctionCaptureFindsCheapListingAsDeal() throws Exception {
        var h = Host.start(dir);
        h.join("play.mixelpixel.net");
        var page = new ArrayList<ItemStack>();
        for (int i = 0; i < 12; i++) page.add(blade((50 + i) + ".000", "Seller" + i));
        // Ticks after opening give the capture time to read the page. The twelve prices, 50 000 to
        // 61 000, become the reference for the next page.
        h.openContainer("Auktionshaus", page); h.tick(8); h.close(); h.tick(4);
        h.openContainer("Auktionshaus", java.util.List.of(blade("10.000", "Cheap"))); h.tick(8);
        assertTrue(String.join("\n", h.screenText()).contains("Blade · 10.0k"), h.screenText().toString());
        // The mean and the median of the twelve prices are both 55 500. 10 000 against 55 500 is
        // about 82% off, and the price prints as 10.0k.
        assertTrue(h.hudText().stream().anyMatch(l -> l.startsWith("Deal: Blade · 10.0k · -82%")), h.hudText().toString());
        h.stop();
        assertTrue(Files.readString(dir.resolve("sydetor/market-history.json")).contains("Cheap"));
    }
}
