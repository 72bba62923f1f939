package com.minecolonies.core.colony;

import com.minecolonies.api.colony.ICitizenData;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.buildings.IBuilding;
import com.minecolonies.api.colony.requestsystem.manager.IRequestManager;
import com.minecolonies.api.research.IResearchManager;
import com.minecolonies.core.colony.requestsystem.management.StandardRequestManager;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

// Stand-in for MineColonies's Colony: a colony's state (buildings, citizens, work orders, requests, permissions)
// and its colony tick. Host-side: setName, setClaimRadius, addColonyTickListener, isDirty/clearDirty, onColonyTick.
public class Colony implements IColony {
    /** Server ticks per colony day. */
    public static final long TICKS_PER_DAY = 24000L;

    private final int id;
    private final Level world;
    private final BlockPos center;
    private String name;
    private int claimRadius = 4;
    private final long foundedAt;
    private boolean dirty = true;
    private final ColonyBuildingManager buildingManager = new ColonyBuildingManager(this);
    private final ColonyCitizenManager citizenManager = new ColonyCitizenManager(this);
    private final ColonyWorkManager workManager = new ColonyWorkManager(this);
    private final StandardRequestManager requestManager = new StandardRequestManager(this);
    private final ColonyPermissions permissions = new ColonyPermissions();
    private final IResearchManager researchManager = new IResearchManager();
    private final List<Consumer<IColony>> tickListeners = new ArrayList<>();

    public Colony(int id, Level world, BlockPos center, String name) {
        this.id = id;
        this.world = world;
        this.center = center.immutable();
        this.name = name;
        this.foundedAt = world.getGameTime();
    }

    @Override
    public int getID() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
        markDirty();
    }

    @Override
    public Level getWorld() {
        return world;
    }

    @Override
    public ResourceKey<Level> getDimension() {
        return world.dimension();
    }

    @Override
    public BlockPos getCenter() {
        return center;
    }

    @Override
    public ColonyBuildingManager getServerBuildingManager() {
        return buildingManager;
    }

    @Override
    public ColonyCitizenManager getCitizenManager() {
        return citizenManager;
    }

    @Override
    public ColonyWorkManager getWorkManager() {
        return workManager;
    }

    @Override
    public IRequestManager getRequestManager() {
        return requestManager;
    }

    @Override
    public ColonyPermissions getPermissions() {
        return permissions;
    }

    @Override
    public IResearchManager getResearchManager() {
        return researchManager;
    }

    @Override
    public void markDirty() {
        dirty = true;
    }

    public boolean isDirty() {
        return dirty;
    }

    public void clearDirty() {
        dirty = false;
    }

    /** Claim radius in chunks around the center and around every building. */
    public int getClaimRadius() {
        return claimRadius;
    }

    public void setClaimRadius(int chunks) {
        this.claimRadius = chunks;
    }

    /**
     * Claims are worked out here from chunk distance to the center and to each hut, unlike
     * MineColonies, which reads the owning colony stored with each chunk.
     */
    @Override
    public boolean isCoordInColony(Level level, BlockPos pos) {
        if (level != world) {
            return false;
        }
        if (withinClaim(center, pos)) {
            return true;
        }
        for (BlockPos hut : buildingManager.getBuildings().keySet()) {
            if (withinClaim(hut, pos)) {
                return true;
            }
        }
        return false;
    }

    private boolean withinClaim(BlockPos from, BlockPos pos) {
        return Math.abs((from.getX() >> 4) - (pos.getX() >> 4)) <= claimRadius
            && Math.abs((from.getZ() >> 4) - (pos.getZ() >> 4)) <= claimRadius;
    }

    @Override
    public int getDay() {
        return (int) Math.max(0, (world.getGameTime() - foundedAt) / TICKS_PER_DAY);
    }

    /** Host-side: called after every colony tick with this colony. */
    public void addColonyTickListener(Consumer<IColony> listener) {
        tickListeners.add(listener);
    }

    /** One colony tick: requests retried, every building's onColonyTick, citizens' interactions checked, listeners. */
    public void onColonyTick() {
        requestManager.tick();
        for (IBuilding building : new ArrayList<>(buildingManager.getBuildings().values())) {
            building.onColonyTick(this);
        }
        for (ICitizenData citizen : citizenManager.getCitizens()) {
            citizen.tick();
        }
        for (Consumer<IColony> listener : new ArrayList<>(tickListeners)) {
            listener.accept(this);
        }
    }

    @Override
    public String toString() {
        return "Colony{" + id + " '" + name + "' at " + center + "}";
    }
}
