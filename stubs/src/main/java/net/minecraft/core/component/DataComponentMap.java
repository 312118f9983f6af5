/* Stand-in for Minecraft's DataComponentMap (a stack's components; printed as {type=>value, ...}). */
package net.minecraft.core.component;

import java.util.Map;
import java.util.TreeMap;

public final class DataComponentMap {
    private final Map<DataComponentType<?>, Object> values;
    public DataComponentMap(Map<DataComponentType<?>, Object> values) { this.values = values; }
    @Override public String toString() {
        var sorted = new TreeMap<String, String>();
        values.forEach((k, v) -> sorted.put(k.toString(), k + "=>" + v));
        return "{" + String.join(", ", sorted.values()) + "}";
    }
}
