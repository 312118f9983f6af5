/* Stand-in for Minecraft's Options: only gamma. */
package net.minecraft.client;

public class Options {
    private final OptionInstance<Double> gamma = new OptionInstance<>(0.5);
    public OptionInstance<Double> gamma() { return gamma; }
}
