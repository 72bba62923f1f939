package com.minecolonies.core.colony.buildings.workerbuildings;

import com.minecolonies.api.colony.IColony;
import com.minecolonies.core.colony.buildings.AbstractBuilding;

import net.minecraft.core.BlockPos;

// Stand-in for MineColonies's BuildingWareHouse: the warehouse, where couriers store and take goods.
public class BuildingWareHouse extends AbstractBuilding {
    public BuildingWareHouse(final IColony colony, final BlockPos pos) {
        super(colony, pos);
    }

    @Override
    public String getSchematicName() {
        return "warehouse";
    }
}
