/*
 * Drives the mod through Host, started in a temporary directory, and checks the screen text after
 * each input. The first test opens an auction container with two listings, follows the overlay
 * into the Markt-Browser and back with Escape, then hovers the first slot and presses K to get its
 * metadata. The second test reaches the Einstellungen screen with R and 3, turns a toggle off and
 * checks that features.json records it.
 */
package dev.sydetor.ui;

import static org.junit.jupiter.api.Assertions.*;
import static org.lwjgl.glfw.GLFW.*;

import dev.sydetor.market.MarketTest;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.host.Host;

class UiTest {
    @TempDir Path dir;

    /**
     * Joins all screen lines so that one contains or startsWith check sees the whole screen, and
     * the same string serves as the failure message.
     */
    private static String text(Host h) { return String.join("\n", h.screenText()); }

    @Test void overlayOpensBrowserAndDebuggerDumpsHoveredItem() throws Exception {
        var h = Host.start(dir);
        h.join("play.mixelpixel.net");
        h.openContainer("Auktionshaus", List.of(MarketTest.blade("50.000", "Alice"), MarketTest.blade("52.000", "Bobby")));
        h.tick(8);
        assertTrue(text(h).contains("Markt · 2 Angebote"), text(h));
        h.click(290, 150);                                   // overlay: Markt-Browser
        // After the click, the screen must open as Markt-Browser and list the higher of the two
        // offers as "Blade · 52.0k".
        assertTrue(text(h).startsWith("Markt-Browser") && text(h).contains("Blade · 52.0k"), text(h));
        h.key(GLFW_KEY_ESCAPE); h.tick(8);
        // Back on Auktionshaus, the overlay line must appear exactly once. One "Markt · 2" inside
        // the text splits it into 2 parts, and a second one would give 3. A match at the very end
        // would give 1, because split drops trailing empty strings.
        assertTrue(text(h).startsWith("Auktionshaus") && text(h).split("Markt · 2").length == 2, text(h));
        // Slot 0 holds the first listing, the one sold by Alice, so its metadata must name her.
        h.hover(0); h.key(GLFW_KEY_K); h.tick(1);
        assertTrue(text(h).startsWith("Item Metadata: Blade") && text(h).contains("Verkäufer: Alice"), text(h));
    }

    @Test void settingsToggleIsSaved() throws Exception {
        var h = Host.start(dir);
        h.join("play.mixelpixel.net");
        // R is held across one tick, then released, and 3 is pressed; the assertion shows that
        // this sequence ends on the Einstellungen screen.
        h.press(GLFW_KEY_R); h.tick(1); h.release(GLFW_KEY_R); h.key(GLFW_KEY_3);
        assertTrue(text(h).startsWith("Einstellungen"), text(h));
        h.click(10, 22); h.key(GLFW_KEY_ESCAPE);             // Deal-Hinweise: aus
        // Escape is what saves the file here. The exact match also depends on the JSON being
        // written with a space after the colon.
        assertTrue(Files.readString(dir.resolve("sydetor/features.json")).contains("\"dealNotificationsEnabled\": false"));
    }
}
