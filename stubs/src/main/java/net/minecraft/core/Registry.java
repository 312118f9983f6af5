/* Stand-in for a Minecraft registry: ids to values, created on first lookup (every id exists in the stand-in). */
package net.minecraft.core;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import net.minecraft.resources.Identifier;

public final class Registry<T> {
    private final Map<Identifier, T> byId = new HashMap<>();
    private final Map<T, Identifier> byValue = new HashMap<>();
    private final Function<Identifier, T> create;

    public Registry(Function<Identifier, T> create) { this.create = create; }

    public synchronized T getValue(Identifier id) {
        return byId.computeIfAbsent(id, key -> { T value = create.apply(key); byValue.put(value, key); return value; });
    }
    public synchronized Identifier getKey(T value) { return byValue.get(value); }
}
