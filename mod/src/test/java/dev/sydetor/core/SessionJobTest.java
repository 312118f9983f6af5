/*
 * Joins the server and feeds one job progress chat line, one action-bar XP gain and one chat link.
 * It then disconnects and inspects the files written at disconnect.
 */
package dev.sydetor.core;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.host.Host;

class SessionJobTest {
    @TempDir Path dir;

    @Test void mixelPixelSessionTracksJobsLinksAndSavesOnDisconnect() throws Exception {
        var h = Host.start(dir);
        h.join("play.mixelpixel.net");
        h.chat("Holzfäller Level 12 · 340/1.000 XP");
        h.actionBar("+12,5 XP Holzfäller");
        h.chat("Vote: https://mixelpixel.net/vote.");
        h.disconnect();
        var context = Files.readString(dir.resolve("sydetor/context.json"));
        assertTrue(context.contains("\"name\": \"Steve\"") && context.contains("\"end\""), context);
        // The chat line gives 340 XP and the action bar adds 12.5, so the total is 352.5. "1.000"
        // uses a dot as the thousands separator and is read as 1000.
        assertTrue(context.contains("\"level\": 12") && context.contains("\"xp\": 352.5") && context.contains("\"xpNeeded\": 1000.0"), context);
        // The full stop that ends the chat sentence is not part of the stored link.
        assertTrue(Files.readString(dir.resolve("sydetor/chat-links.json")).contains("\"https://mixelpixel.net/vote\""));
    }
}
