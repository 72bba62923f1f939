package net.minecraft.server.packs.resources;

// Stand-in for Minecraft's PreparableReloadListener: something rebuilt from the data files on (re)load.
// Host-side: reload runs preparation and application at once on the calling thread.
public interface PreparableReloadListener {
    void reload(ResourceManager manager);
}
