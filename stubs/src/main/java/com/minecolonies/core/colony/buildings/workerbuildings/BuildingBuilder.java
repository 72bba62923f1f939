package com.minecolonies.core.colony.buildings.workerbuildings;

import com.minecolonies.api.colony.IColony;
import com.minecolonies.core.colony.buildings.AbstractBuildingStructureBuilder;

import net.minecraft.core.BlockPos;

// Stand-in for MineColonies's BuildingBuilder: the builder's hut.
public class BuildingBuilder extends AbstractBuildingStructureBuilder {
    public BuildingBuilder(final IColony colony, final BlockPos pos) {
        super(colony, pos);
    }

    @Override
    public String getSchematicName() {
        return "builder";
    }
}
