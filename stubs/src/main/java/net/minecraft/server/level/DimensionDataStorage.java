package net.minecraft.server.level;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.level.saveddata.SavedData;

// Stand-in for Minecraft's DimensionDataStorage (the game keeps it in net.minecraft.world.level.storage; the mod
// never names the type): a level's saved data objects by name, made by their factory on first use, kept in memory.
public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        return (T) cache.computeIfAbsent(name, k -> factory.constructor().get());
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T get(SavedData.Factory<T> factory, String name) {
        return (T) cache.get(name);
    }

    public void set(String name, SavedData data) {
        cache.put(name, data);
    }
}
