package com.minecolonies.api.util;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

// Stand-in for MineColonies's WorldUtil: level queries.
public final class WorldUtil {
    private WorldUtil() {
    }

    public static boolean isBlockLoaded(Level level, BlockPos pos) {
        return level != null && level.isLoaded(pos);
    }
}
