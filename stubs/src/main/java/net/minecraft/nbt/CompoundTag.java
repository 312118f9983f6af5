/* Stand-in for Minecraft's CompoundTag: string, number and compound values, printed as SNBT. */
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public final class CompoundTag {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public void putString(String key, String value) { values.put(key, value); }
    public void putInt(String key, int value) { values.put(key, value); }
    /**
     * Only nested compounds here; the game's put takes any Tag.
     */
    public void put(String key, CompoundTag value) { values.put(key, value); }
    public Optional<String> getString(String key) { return values.get(key) instanceof String s ? Optional.of(s) : Optional.empty(); }
    public Optional<CompoundTag> getCompound(String key) {
        return values.get(key) instanceof CompoundTag t ? Optional.of(t) : Optional.empty();
    }
    public Set<String> keySet() { return values.keySet(); }

    public CompoundTag copy() {
        var copy = new CompoundTag();
        values.forEach((k, v) -> copy.values.put(k, v instanceof CompoundTag t ? t.copy() : v));
        return copy;
    }

    @Override public boolean equals(Object o) { return o instanceof CompoundTag t && values.equals(t.values); }
    @Override public int hashCode() { return values.hashCode(); }
    @Override public String toString() {
        var out = new StringBuilder("{");
        values.forEach((k, v) -> {
            if (out.length() > 1) out.append(',');
            out.append(k.matches("[A-Za-z0-9._+-]+") ? k : quote(k)).append(':').append(v instanceof String s ? quote(s) : v);
        });
        return out.append('}').toString();
    }

    /**
     * Always uses double quotes, where the game uses single quotes when the text's first quote
     * character is a double quote.
     */
    private static String quote(String s) { return '"' + s.replace("\\", "\\\\").replace("\"", "\\\"") + '"'; }
}
