/*
 * Opens the mod's dashboard with L in a Host session and fetches three pages over HTTP. Each page
 * must answer 200 and show data from the run, including the special-item id of the sword placed in
 * slot 0.
 */
package dev.sydetor.web;

import static org.junit.jupiter.api.Assertions.*;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.host.Host;

class DashboardServerTest {
    @TempDir Path dir;

    @Test void keyLServesPagesWithTheRunsData() throws Exception {
        var h = Host.start(dir);
        h.join("play.mixelpixel.net");
        h.give(0, Host.item("{\"id\":\"minecraft:diamond_sword\",\"name\":\"Frostklinge\",\"custom\":{\"PublicBukkitValues\":"
                + "{\"core:special-item\":\"winter_event_sword\"}}}"));
        h.tick(20);
        // 76 is the GLFW key code for L.
        h.key(76);
        h.tick(1);
        var url = URI.create(h.clipboard());
        assertEquals("127.0.0.1", url.getHost());
        assertTrue(h.chatLog().stream().anyMatch(l -> l.contains("Dashboard")), h.chatLog().toString());
        var http = HttpClient.newHttpClient();
        // Each row pairs a path, resolved against the clipboard URL, with text that the page's
        // body must contain.
        for (var page : new String[][]{{"", "Steve"}, {"sessions", "Steve"}, {"items", "winter_event_sword"}}) {
            var r = http.send(HttpRequest.newBuilder(url.resolve(page[0])).build(), HttpResponse.BodyHandlers.ofString());
            assertEquals(200, r.statusCode());
            assertTrue(r.body().contains(page[1]), page[0] + ": " + r.body());
        }
        h.stop();
    }
}
