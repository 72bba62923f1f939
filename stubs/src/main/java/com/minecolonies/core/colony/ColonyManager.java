package com.minecolonies.core.colony;

import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.IColonyManager;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

// Stand-in for MineColonies's ColonyManager: holds the colonies of every level and ticks them.
// Host-side: createColony(level, center[, name, owner]), deleteColony, reset. The manager listens for
// ServerTickEvent.Post on NeoForge.EVENT_BUS (registered on first use) and runs a colony tick for every colony
// of that server's levels once every COLONY_TICK_INTERVAL server ticks.
public final class ColonyManager implements IColonyManager {
    public static final int COLONY_TICK_INTERVAL = 20;

    private static ColonyManager instance;

    private final List<Colony> colonies = new ArrayList<>();
    private final Map<String, Integer> lastIds = new HashMap<>();
    private long serverTicks;

    private ColonyManager() {
    }

    public static synchronized ColonyManager getInstance() {
        if (instance == null) {
            instance = new ColonyManager();
            NeoForge.EVENT_BUS.addListener(ServerTickEvent.Post.class, instance::onServerTick);
        }
        return instance;
    }

    // ---------------------------------------------------------------------------------- host side

    public synchronized Colony createColony(Level level, BlockPos center) {
        return createColony(level, center, "Colony", null);
    }

    public synchronized Colony createColony(Level level, BlockPos center, String name, UUID owner) {
        String dim = level.dimension().location().toString();
        int id = lastIds.merge(dim, 1, Integer::sum);
        Colony colony = new Colony(id, level, center, name);
        if (owner != null) {
            colony.getPermissions().setOwner(owner);
        }
        colonies.add(colony);
        return colony;
    }

    public synchronized void deleteColony(IColony colony) {
        colonies.remove(colony);
    }

    /** Forgets every colony. */
    public synchronized void reset() {
        colonies.clear();
        lastIds.clear();
        serverTicks = 0;
    }

    /** Runs one colony tick for every colony now, whatever the server tick count. */
    public synchronized void tickAllColonies() {
        for (Colony colony : new ArrayList<>(colonies)) {
            colony.onColonyTick();
        }
    }

    private void onServerTick(ServerTickEvent.Post event) {
        if (++serverTicks % COLONY_TICK_INTERVAL != 0) {
            return;
        }
        MinecraftServer server = event.getServer();
        List<Level> levels = new ArrayList<>();
        if (server != null) {
            for (ServerLevel level : server.getAllLevels()) {
                levels.add(level);
            }
        }
        List<Colony> snapshot;
        synchronized (this) {
            snapshot = new ArrayList<>(colonies);
        }
        for (Colony colony : snapshot) {
            if (server == null || levels.contains(colony.getWorld())) {
                colony.onColonyTick();
            }
        }
    }

    // ---------------------------------------------------------------------------------- look-ups

    @Override
    public synchronized List<IColony> getAllColonies() {
        return new ArrayList<>(colonies);
    }

    @Override
    public synchronized List<IColony> getColonies(Level level) {
        List<IColony> out = new ArrayList<>();
        for (Colony c : colonies) {
            if (c.getWorld() == level) {
                out.add(c);
            }
        }
        return out;
    }

    @Override
    public synchronized IColony getColonyByWorld(int id, Level level) {
        for (Colony c : colonies) {
            if (c.getID() == id && c.getWorld() == level) {
                return c;
            }
        }
        return null;
    }

    @Override
    public synchronized IColony getColonyByDimension(int id, ResourceKey<Level> dimension) {
        for (Colony c : colonies) {
            if (c.getID() == id && c.getDimension().equals(dimension)) {
                return c;
            }
        }
        return null;
    }

    @Override
    public synchronized IColony getColonyByPosFromWorld(Level level, BlockPos pos) {
        if (level == null) {
            return null;
        }
        IColony best = null;
        double bestDist = Double.MAX_VALUE;
        for (Colony c : colonies) {
            if (c.isCoordInColony(level, pos)) {
                double d = c.getCenter().distSqr(pos);
                if (d < bestDist) {
                    bestDist = d;
                    best = c;
                }
            }
        }
        return best;
    }

    @Override
    public synchronized IColony getClosestColony(Level level, BlockPos pos) {
        IColony best = null;
        double bestDist = Double.MAX_VALUE;
        for (Colony c : colonies) {
            if (c.getWorld() == level) {
                double d = c.getCenter().distSqr(pos);
                if (d < bestDist) {
                    bestDist = d;
                    best = c;
                }
            }
        }
        return best;
    }

    @Override
    public boolean isCoordinateInAnyColony(Level level, BlockPos pos) {
        return getColonyByPosFromWorld(level, pos) != null;
    }
}
