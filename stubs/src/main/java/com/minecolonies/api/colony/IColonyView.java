package com.minecolonies.api.colony;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

// Stand-in for MineColonies's IColonyView: the client-side copy of a colony.
public interface IColonyView {
    int getID();

    String getName();

    Level getWorld();

    BlockPos getCenter();
}
