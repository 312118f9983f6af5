/*
 * Reads a job's progress from text lines (a chat or action-bar line, or an item's name and lore in
 * the jobs menu), e.g. "Holzfäller Level 12 · 340/1.000 XP". The job is the last word before the
 * level keyword; both the level and the "xp / needed" pair must be present.
 */
package dev.sydetor.mixelpixel;

import dev.sydetor.leveltracker.DataSource;
import dev.sydetor.leveltracker.JobProgress;

import java.util.List;
import java.util.Optional;
import java.util.regex.Pattern;

public final class MixelPixelJobParser {
    private static final Pattern LEVEL = Pattern.compile("(\\p{L}+)[^\\p{L}\\d]*(?:Level|Lvl\\.?|Stufe)\\s*:?\\s*(\\d+)", Pattern.CASE_INSENSITIVE);
    private static final Pattern XP = Pattern.compile("(\\d[\\d.,]*)\\s*/\\s*(\\d[\\d.,]*)");
    private static final Pattern FORMATTING = Pattern.compile("§.");

    public Optional<JobProgress> parse(List<String> lines, DataSource source) {
        String text = FORMATTING.matcher(String.join(" ", lines)).replaceAll("");
        var level = LEVEL.matcher(text);
        if (!level.find()) return Optional.empty();
        var xp = XP.matcher(text);
        if (!xp.find(level.end())) return Optional.empty();
        return Optional.of(new JobProgress(level.group(1), Integer.parseInt(level.group(2)), number(xp.group(1)),
                number(xp.group(2)), source, System.currentTimeMillis()));
    }

    // German numbers use "." for thousands and "," for decimals; without a ",", dots between groups of three digits group thousands.
    public static double number(String raw) {
        String text = raw.replaceAll("[.,]$", "");
        if (text.contains(",")) return Double.parseDouble(text.replace(".", "").replace(',', '.'));
        return Double.parseDouble(text.matches("\\d{1,3}(\\.\\d{3})+") ? text.replace(".", "") : text);
    }
}
