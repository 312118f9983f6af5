/*
 * Drives the function board with simulated key presses, clicks and typed text after joining the
 * server. It then checks which commands the client sent and that the board screen closed. The test
 * covers an auction price prompt, followed by adding, favouriting and using a home.
 */
package dev.sydetor.board;

import static org.junit.jupiter.api.Assertions.*;
import static org.lwjgl.glfw.GLFW.*;

import java.nio.file.Path;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.host.Host;

class FunctionBoardTest {
    @TempDir Path dir;

    private static String text(Host h) { return String.join("\n", h.screenText()); }

    /**
     * The board key is held across one client tick before release, so at least one tick observes
     * it pressed.
     */
    private static void openBoard(Host h) { h.press(GLFW_KEY_R); h.tick(1); h.release(GLFW_KEY_R); }

    @Test void boardSendsAuctionAndHomeCommands() throws Exception {
        var h = Host.start(dir);
        h.join("play.mixelpixel.net");
        openBoard(h);
        assertTrue(text(h).contains("Toggle Fullbright"), text(h));
        h.key(GLFW_KEY_RIGHT); h.key(GLFW_KEY_2);            // Auction > Create Auction
        h.key(GLFW_KEY_ENTER);
        assertTrue(text(h).contains("Enter a price"));
        h.type("1500"); h.key(GLFW_KEY_ENTER);
        // The typed price fills the create-auction command, which is sent without a leading slash,
        // and sending closes the board.
        assertEquals(List.of("ah sell 1500"), h.commands());
        assertNull(h.client().gui.screen());

        openBoard(h);
        h.key(GLFW_KEY_LEFT); h.key(GLFW_KEY_2);             // Home > Add Home
        h.type("base");
        h.click(10, 40);                                     // Favourite tick
        h.key(GLFW_KEY_ENTER);
        // getLast is needed because the command list accumulates over the whole test, and the
        // auction command is still first.
        assertEquals("sethome base", h.commands().getLast());
        openBoard(h);
        h.key(GLFW_KEY_LEFT); h.click(10, 62);               // Favourites submenu
        // The new favourite is listed under number 1 with a house glyph, so pressing 1 runs it.
        assertTrue(text(h).contains("1  \u2302 base"), text(h));
        h.key(GLFW_KEY_1);
        assertEquals("home base", h.commands().getLast());
        assertNull(h.client().gui.screen());
    }
}
