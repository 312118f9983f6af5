/* Stand-in for Fabric API's HudElementRegistry: keeps the added elements in order for Host.hudText(). */
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.Identifier;

public final class HudElementRegistry {
    /** Stand-in only: the added elements (Host clears it on start). */
    public static final Map<Identifier, HudElement> ELEMENTS = new LinkedHashMap<>();
    public static void addLast(Identifier id, HudElement element) { ELEMENTS.put(id, element); }
}
