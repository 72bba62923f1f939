package com.minecolonies.api.colony.requestsystem.location;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

// Stand-in for MineColonies's ILocation: a position in a dimension.
public interface ILocation {
    BlockPos getInDimensionLocation();

    ResourceKey<Level> getDimension();
}
