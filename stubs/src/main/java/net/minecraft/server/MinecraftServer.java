package net.minecraft.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

// Stand-in for Minecraft's MinecraftServer: holds the levels by dimension and runs ticks on demand (no thread, no
// network). Host-side: new MinecraftServer(), addLevel, tickServer; current() is the last server made.
public class MinecraftServer {
    private static volatile MinecraftServer current;

    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private int tickCount;
    private boolean running = true;

    public MinecraftServer() {
        current = this;
    }

    /** Host-side: the last server constructed (null before any). */
    public static MinecraftServer current() {
        return current;
    }

    /** Host-side: registers a level under its dimension; returns it. */
    public ServerLevel addLevel(ServerLevel level) {
        levels.put(level.dimension(), level);
        return level;
    }

    public ServerLevel overworld() {
        ServerLevel l = levels.get(Level.OVERWORLD);
        return l != null || levels.isEmpty() ? l : levels.values().iterator().next();
    }

    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public Iterable<ServerLevel> getAllLevels() {
        return new ArrayList<>(levels.values());
    }

    public int getTickCount() { return tickCount; }

    public RegistryAccess registryAccess() { return RegistryAccess.EMPTY; }

    public boolean isRunning() { return running; }

    public void halt(boolean waitForShutdown) {
        running = false;
    }

    /**
     * Host-side: one server tick: the count goes up, ServerTickEvent.Pre is posted, every level ticks
     * (game time advances), then ServerTickEvent.Post is posted.
     */
    public void tickServer() {
        tickCount++;
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(() -> true, this));
        for (ServerLevel level : List.copyOf(levels.values())) {
            level.tick(() -> true);
        }
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(() -> true, this));
    }
}
