/*
 * Reads job progress from an open jobs menu (a container screen whose title names jobs): each
 * item's name and lore go through MixelPixelJobParser. A scan returns the first job whose reading
 * differs from the last one it returned; a forced scan returns the first job found.
 */
package dev.sydetor.mixelpixel;

import dev.sydetor.leveltracker.DataSource;
import dev.sydetor.leveltracker.JobProgress;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import org.slf4j.Logger;

public final class MenuObserver {
    private final MixelPixelJobParser parser = new MixelPixelJobParser();
    private final Map<String, JobProgress> reported = new HashMap<>();

    public Optional<JobProgress> scan(Minecraft client, boolean debug, Logger logger) { return scan(client, debug, logger, false); }

    public Optional<JobProgress> scan(Minecraft client, boolean debug, Logger logger, boolean force) {
        if (!(client.gui.screen() instanceof AbstractContainerScreen<?> screen)) return Optional.empty();
        String title = screen.getTitle().getString();
        if (!title.toLowerCase().contains("job")) return Optional.empty();
        for (var slot : screen.getMenu().slots) {
            var stack = slot.getItem();
            if (stack.isEmpty()) continue;
            var lines = new ArrayList<String>();
            lines.add(stack.getHoverName().getString());
            var lore = stack.get(DataComponents.LORE);
            if (lore != null) lore.lines().stream().map(Component::getString).forEach(lines::add);
            if (debug) logger.info("Jobs menu '{}' slot {}: {}", title, slot.index, lines);
            var parsed = parser.parse(lines, DataSource.MENU);
            if (parsed.isEmpty()) continue;
            var last = reported.get(parsed.get().job());
            if (!force && last != null && last.level() == parsed.get().level() && last.xp() == parsed.get().xp()) continue;
            reported.put(parsed.get().job(), parsed.get());
            return parsed;
        }
        return Optional.empty();
    }
}
