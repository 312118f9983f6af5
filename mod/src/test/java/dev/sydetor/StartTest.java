/*
 * Checks what Host.start does in an empty temporary directory. It must create features.json and
 * board.json under a sydetor folder, register three key mappings in a fixed order, and attach at
 * least one listener to each of six client events. The second test seeds features.json with values
 * above their allowed range. Reading the rewritten file back shows that loading clamps the
 * settings and saves the clamped result.
 */
package dev.sydetor;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.*;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.minecraft.client.input.KeyEvent;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.host.Host;

class StartTest {
    /**
     * JUnit injects a fresh empty directory for each test, so the first test starts with no config
     * files at all.
     */
    @TempDir Path dir;

    @Test void startWritesFilesAndRegistersKeysAndCallbacks() throws Exception {
        Host.start(dir);
        assertTrue(Files.isRegularFile(dir.resolve("sydetor/features.json")));
        assertTrue(Files.isRegularFile(dir.resolve("sydetor/board.json")));
        var keys = KeyMappingHelper.REGISTERED;
        assertEquals(3, keys.size());
        var codes = List.of(76, 82, 75); // L, R, K
        // Keys are compared by index against the code list, so registering the same three keys in
        // another order fails.
        for (int i = 0; i < 3; i++) assertTrue(keys.get(i).matches(new KeyEvent(codes.get(i), 0, 0)));
        for (var e : List.of(ClientTickEvents.END_CLIENT_TICK, ClientPlayConnectionEvents.JOIN, ClientPlayConnectionEvents.DISCONNECT,
                ClientLifecycleEvents.CLIENT_STOPPING, ClientReceiveMessageEvents.ALLOW_GAME, ScreenEvents.AFTER_INIT))
            assertTrue(e.size() > 0);
    }

    @Test void storedOutOfRangeFeaturesAreClampedAndSaved() throws Exception {
        Files.createDirectories(dir.resolve("sydetor"));
        // Both stored values are too large: 500 must come back as 100 and 14 as 7.
        Files.writeString(dir.resolve("sydetor/features.json"), "{\"maxLinkHistory\":500,\"marketSaleWindowDays\":14}");
        Host.start(dir);
        var saved = Files.readString(dir.resolve("sydetor/features.json"));
        // The match includes the space after each colon, so the pretty-printed layout of the saved
        // file is part of what is checked.
        assertTrue(saved.contains("\"maxLinkHistory\": 100") && saved.contains("\"marketSaleWindowDays\": 7"), saved);
    }
}
