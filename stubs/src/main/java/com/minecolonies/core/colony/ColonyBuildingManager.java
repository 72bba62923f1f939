package com.minecolonies.core.colony;

import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.buildings.IBuilding;
import com.minecolonies.api.colony.managers.interfaces.IRegisteredStructureManager;
import net.minecraft.core.BlockPos;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

// Stand-in for MineColonies's building manager: a colony's buildings by hut position. Adding a building
// registers its request resolvers with the colony's request manager; removing it drops them.
public class ColonyBuildingManager implements IRegisteredStructureManager {
    private final IColony colony;
    private final Map<BlockPos, IBuilding> buildings = new LinkedHashMap<>();

    public ColonyBuildingManager(IColony colony) {
        this.colony = colony;
    }

    @Override
    public Map<BlockPos, IBuilding> getBuildings() {
        return Collections.unmodifiableMap(buildings);
    }

    @Override
    public IBuilding getBuilding(BlockPos pos) {
        return pos == null ? null : buildings.get(pos);
    }

    @Override
    public <B extends IBuilding> B getBuilding(BlockPos pos, Class<B> type) {
        IBuilding b = getBuilding(pos);
        return type.isInstance(b) ? type.cast(b) : null;
    }

    @Override
    public void addBuilding(IBuilding building) {
        BlockPos pos = building.getPosition().immutable();
        IBuilding old = buildings.put(pos, building);
        if (old != building) {
            if (old != null) {
                colony.getRequestManager().onProviderRemovedFromColony(old);
            }
            colony.getRequestManager().onProviderAddedToColony(building);
        }
        colony.markDirty();
    }

    @Override
    public IBuilding removeBuilding(BlockPos pos) {
        IBuilding old = buildings.remove(pos);
        if (old != null) {
            colony.getRequestManager().onProviderRemovedFromColony(old);
            colony.markDirty();
        }
        return old;
    }
}
