/*
 * Unit tests of job parsing. MixelPixelJobParser reads a level and an XP pair spread across lines,
 * JobXpGainParser reads an XP gain with the job name on either side, and MixelPixelServerDetector
 * matches the current server address.
 */
package dev.sydetor.mixelpixel;

import static org.junit.jupiter.api.Assertions.*;

import dev.sydetor.leveltracker.DataSource;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.User;
import net.minecraft.client.multiplayer.ServerData;
import org.junit.jupiter.api.Test;

class JobParsersTest {
    final MixelPixelJobParser jobs = new MixelPixelJobParser();

    @Test void progressNeedsLevelAndXpPairAcrossLines() {
        // The colour code is stripped from the job name, and "1.234,5" is read with German
        // separators as 1234.5.
        var p = jobs.parse(List.of("§aMiner", "Stufe: 7", "1.234,5 / 2.000"), DataSource.MENU).orElseThrow();
        assertEquals("Miner", p.job()); assertEquals(7, p.level()); assertEquals(1234.5, p.xp()); assertEquals(2000, p.xpNeeded());
        // A level with no XP pair yields nothing, and so does an XP pair placed before the job and
        // level on one line.
        assertTrue(jobs.parse(List.of("Miner Level 7"), DataSource.CHAT).isEmpty());
        assertTrue(jobs.parse(List.of("10/20 Miner Level 7"), DataSource.CHAT).isEmpty());
    }

    @Test void xpGainEitherSideOfJob() {
        var p = new JobXpGainParser();
        assertEquals(new JobXpGainParser.XpGain("Farmer", 12.5), p.parse("Farmer: +12,5 XP").orElseThrow());
        assertEquals(new JobXpGainParser.XpGain("Farmer", 1500), p.parse("+1.500 EXP Farmer").orElseThrow());
        // Without a leading plus sign, no gain is read.
        assertTrue(p.parse("12 XP Farmer").isEmpty());
    }

    @Test void detectorMatchesOnlyMixelPixelHosts() {
        var mc = Minecraft.reset(new User("x", null));
        // The match ignores letter case and the port. An address that only begins with the domain,
        // as a longer host name, does not match.
        mc.setCurrentServer(new ServerData("a", "Play.MixelPixel.net:25565"));
        assertTrue(MixelPixelServerDetector.connected(mc));
        mc.setCurrentServer(new ServerData("a", "mixelpixel.net.example.org"));
        assertFalse(MixelPixelServerDetector.connected(mc));
    }
}
