/*
 * The menu colours in menu-colors.json: accent (titles), highlight (gold) and positive (green), as
 * RGB. presets are the choices the settings screen offers; MixelTheme.apply makes them live.
 */
package dev.sydetor.ui;

import dev.sydetor.persistence.JsonStorage;

import java.util.LinkedHashMap;
import java.util.Map;

public final class MenuColorsConfig {
    public record Preset(int accent, int highlight, int positive) {}

    public int accent = 0x56D5BC;
    public int highlight = 0xFFD44A;
    public int positive = 0x55FF55;

    public static Map<String, Preset> presets() {
        var presets = new LinkedHashMap<String, Preset>();
        presets.put("Mixel", new Preset(0x56D5BC, 0xFFD44A, 0x55FF55));
        presets.put("Ozean", new Preset(0x4FA3FF, 0x9FE7FF, 0x4CE0B3));
        presets.put("Glut", new Preset(0xFF8A3D, 0xFFD44A, 0xB5E853));
        return presets;
    }

    public static MenuColorsConfig load(JsonStorage storage) {
        var config = storage.load("menu-colors.json", MenuColorsConfig.class, MenuColorsConfig::new);
        config.accent &= 0xFFFFFF; config.highlight &= 0xFFFFFF; config.positive &= 0xFFFFFF;
        return config;
    }

    public void save(JsonStorage storage) { storage.save("menu-colors.json", storage.encode(this)); }

    public void applyPreset(Preset preset) { accent = preset.accent(); highlight = preset.highlight(); positive = preset.positive(); }
}
