package com.minecolonies.api.util;

import net.minecraft.core.BlockPos;

// Stand-in for MineColonies's BlockPosUtil: block position distances.
public final class BlockPosUtil {
    private BlockPosUtil() {
    }

    /** Horizontal (x/z) straight-line distance. */
    public static double getDistance2D(BlockPos a, BlockPos b) {
        double dx = a.getX() - b.getX();
        double dz = a.getZ() - b.getZ();
        return Math.sqrt(dx * dx + dz * dz);
    }

    /** Straight-line distance. */
    public static double dist(BlockPos a, BlockPos b) {
        double dx = a.getX() - b.getX();
        double dy = a.getY() - b.getY();
        double dz = a.getZ() - b.getZ();
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }
}
