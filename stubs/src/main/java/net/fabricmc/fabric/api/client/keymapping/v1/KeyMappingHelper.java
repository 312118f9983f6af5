/* Stand-in for Fabric API's KeyMappingHelper: registered mappings are kept for the stand-in keyboard. */
package net.fabricmc.fabric.api.client.keymapping.v1;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.KeyMapping;

public final class KeyMappingHelper {
    /** Stand-in only: every registered mapping (Host clears it on start). */
    public static final List<KeyMapping> REGISTERED = new ArrayList<>();

    public static KeyMapping registerKeyMapping(KeyMapping mapping) { REGISTERED.add(mapping); return mapping; }
}
