package com.minecolonies.core.colony.buildings.workerbuildings;

import com.minecolonies.api.colony.IColony;
import com.minecolonies.core.colony.buildings.AbstractBuilding;

import net.minecraft.core.BlockPos;

// Stand-in for MineColonies's BuildingNetherWorker: the nether mine.
public class BuildingNetherWorker extends AbstractBuilding {
    public BuildingNetherWorker(final IColony colony, final BlockPos pos) {
        super(colony, pos);
    }

    @Override
    public String getSchematicName() {
        return "netherworker";
    }
}
