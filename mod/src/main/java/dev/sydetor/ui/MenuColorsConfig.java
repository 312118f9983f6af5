/* menu-colors.json: accent, highlight and positive colours (RGB); MixelTheme.apply makes them live. */
package dev.sydetor.ui;

import dev.sydetor.persistence.JsonStorage;

import java.util.LinkedHashMap;
import java.util.Map;

public final class MenuColorsConfig {
    /**
     * Colours are plain RGB without alpha; PanelUi.text adds the opaque alpha when drawing.
     */
    public record Preset(int accent, int highlight, int positive) {}

    /**
     * The defaults equal the Mixel preset and MixelTheme's starting colours.
     */
    public int accent = 0x56D5BC, highlight = 0xFFD44A, positive = 0x55FF55;

    /**
     * A new LinkedHashMap on every call keeps insertion order, which is the order of the preset
     * buttons in SettingsScreen.
     */
    public static Map<String, Preset> presets() {
        var presets = new LinkedHashMap<String, Preset>();
        presets.put("Mixel", new Preset(0x56D5BC, 0xFFD44A, 0x55FF55));
        presets.put("Ozean", new Preset(0x4FA3FF, 0x9FE7FF, 0x4CE0B3));
        presets.put("Glut", new Preset(0xFF8A3D, 0xFFD44A, 0xB5E853));
        return presets;
    }

    /**
     * The supplier gives the default instance for JsonStorage.load to fall back to.
     */
    public static MenuColorsConfig load(JsonStorage storage) { return storage.load("menu-colors.json", MenuColorsConfig.class, MenuColorsConfig::new); }

    public void save(JsonStorage storage) { storage.save("menu-colors.json", storage.encode(this)); }

    /**
     * Changes only the fields; save and MixelTheme.apply must follow for the change to persist and
     * show, as SettingsScreen does.
     */
    public void applyPreset(Preset p) { accent = p.accent(); highlight = p.highlight(); positive = p.positive(); }
}
