/*
 * Stand-in for Fabric Loader's FabricLoader. The game dir comes from -Dsydetor.gameDir (default ./run), the
 * development flag from -Dfabric.development. loadMods() reads fabric.mod.json from the class path, records the
 * mod containers (plus "minecraft" 1.21.10) and calls the client entrypoints, as the real loader does.
 */
package net.fabricmc.loader.api;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.loader.api.metadata.ModMetadata;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();
    private final Map<String, ModContainer> mods = new LinkedHashMap<>();
    /** Stand-in only: the mixin config names listed by the loaded mods. */
    public final List<String> mixinConfigs = new ArrayList<>();

    public static FabricLoader getInstance() { return INSTANCE; }

    public Path getGameDir() { return Path.of(System.getProperty("sydetor.gameDir", "run")).toAbsolutePath(); }
    public boolean isDevelopmentEnvironment() { return Boolean.getBoolean("fabric.development"); }
    public Optional<ModContainer> getModContainer(String id) { return Optional.ofNullable(mods.get(id)); }

    /** Stand-in only: reads every fabric.mod.json on the class path and runs its client entrypoints. */
    public synchronized void loadMods() throws Exception {
        mods.clear(); mixinConfigs.clear();
        add("minecraft", "1.21.10");
        var loader = Thread.currentThread().getContextClassLoader();
        var entrypoints = new ArrayList<String>();
        for (var url : Collections.list(loader.getResources("fabric.mod.json"))) {
            JsonObject json;
            try (var reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                json = JsonParser.parseReader(reader).getAsJsonObject();
            }
            add(json.get("id").getAsString(), json.get("version").getAsString());
            if (json.has("mixins")) json.getAsJsonArray("mixins").forEach(m -> mixinConfigs.add(m.getAsString()));
            var points = json.has("entrypoints") ? json.getAsJsonObject("entrypoints").getAsJsonArray("client") : null;
            if (points != null) points.forEach(p -> entrypoints.add(p.getAsString()));
        }
        for (var name : entrypoints)
            ((ClientModInitializer) Class.forName(name, true, loader).getDeclaredConstructor().newInstance()).onInitializeClient();
    }

    private void add(String id, String version) {
        Version v = () -> version;
        ModMetadata meta = () -> v;
        mods.put(id, () -> meta);
    }
}
