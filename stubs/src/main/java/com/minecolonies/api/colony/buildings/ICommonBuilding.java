package com.minecolonies.api.colony.buildings;

import net.minecraft.core.BlockPos;

// Stand-in for MineColonies's ICommonBuilding: what server buildings and client views share.
public interface ICommonBuilding {
    BlockPos getPosition();

    int getBuildingLevel();

    int getMaxBuildingLevel();

    boolean isBuilt();
}
