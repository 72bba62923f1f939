package com.minecolonies.core.entity.pathfinding.pathjobs;

import net.minecraft.core.BlockPos;

// Stand-in for MineColonies's IDestinationPathJob: a path job heading for a known destination.
public interface IDestinationPathJob {
    BlockPos getDestination();
}
