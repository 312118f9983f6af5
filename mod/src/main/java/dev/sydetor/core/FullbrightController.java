/*
 * Fullbright raises the game's gamma far above the slider's range; turning it off restores the
 * gamma that was set before. The choice is kept in features.json (fullbrightEnabled).
 */
package dev.sydetor.core;

import dev.sydetor.persistence.JsonStorage;

import net.minecraft.client.Minecraft;

public final class FullbrightController {
    private static final double FULLBRIGHT_GAMMA = 16.0;
    private static double previousGamma = 1.0;

    private FullbrightController() {}

    public static void initialize(CompanionFeaturesConfig config) {
        var client = Minecraft.getInstance();
        if (config.fullbrightEnabled && client != null) apply(client, true);
    }

    public static void toggle(Minecraft client, CompanionFeaturesConfig config, JsonStorage storage) {
        config.fullbrightEnabled = !config.fullbrightEnabled;
        apply(client, config.fullbrightEnabled);
        config.save(storage);
    }

    private static void apply(Minecraft client, boolean enabled) {
        var gamma = client.options.gamma();
        if (enabled && gamma.get() < FULLBRIGHT_GAMMA) previousGamma = gamma.get();
        gamma.set(enabled ? FULLBRIGHT_GAMMA : previousGamma);
    }
}
