package net.minecraft.server.packs.resources;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.profiling.ProfilerFiller;

// Stand-in for Minecraft's SimpleJsonResourceReloadListener: reads every data/<ns>/<directory>/<path>.json and hands
// them to apply keyed "ns:path" (directory and ".json" removed).
public abstract class SimpleJsonResourceReloadListener implements PreparableReloadListener {
    private final Gson gson;
    private final String directory;

    protected SimpleJsonResourceReloadListener(Gson gson, String directory) {
        this.gson = gson;
        this.directory = directory;
    }

    protected Map<ResourceLocation, JsonElement> prepare(ResourceManager manager, ProfilerFiller profiler) {
        Map<ResourceLocation, JsonElement> out = new HashMap<>();
        String prefix = directory + "/";
        manager.listResources(directory, id -> id.getPath().endsWith(".json")).forEach((file, res) -> {
            String path = file.getPath();
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath(file.getNamespace(),
                    path.substring(prefix.length(), path.length() - ".json".length()));
            try (Reader r = res.openAsReader()) {
                JsonElement json = gson.fromJson(r, JsonElement.class);
                if (out.putIfAbsent(id, json) != null) {
                    throw new IllegalStateException("Duplicate data file ignored with ID " + id);
                }
            } catch (IOException | RuntimeException e) {
                org.slf4j.LoggerFactory.getLogger(SimpleJsonResourceReloadListener.class)
                        .error("Couldn't parse data file {} from {}", id, file, e);
            }
        });
        return out;
    }

    protected abstract void apply(Map<ResourceLocation, JsonElement> files, ResourceManager manager,
            ProfilerFiller profiler);

    /**
     * Minecraft runs prepare on a background executor and apply on the game thread after a
     * barrier, and returns a future; here both run at once inside this call with an inactive
     * profiler.
     */
    @Override
    public void reload(ResourceManager manager) {
        apply(prepare(manager, ProfilerFiller.INACTIVE), manager, ProfilerFiller.INACTIVE);
    }
}
