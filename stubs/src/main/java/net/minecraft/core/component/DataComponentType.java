/* Stand-in for Minecraft's DataComponentType: a named key of a component value of type T. */
package net.minecraft.core.component;

public final class DataComponentType<T> {
    private final String id;
    DataComponentType(String id) { this.id = id; }
    @Override public String toString() { return id; }
}
