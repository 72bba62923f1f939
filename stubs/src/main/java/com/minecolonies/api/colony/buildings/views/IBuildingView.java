package com.minecolonies.api.colony.buildings.views;

import com.minecolonies.api.colony.buildings.ICommonBuilding;

import net.minecraft.core.BlockPos;

// Stand-in for MineColonies' IBuildingView: the client copy of a building.
public interface IBuildingView extends ICommonBuilding {
    BlockPos getID();
}
