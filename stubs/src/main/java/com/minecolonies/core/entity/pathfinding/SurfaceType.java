package com.minecolonies.core.entity.pathfinding;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;

// Stand-in for MineColonies's SurfaceType: whether a block can be stood on.
public enum SurfaceType {
    WALKABLE, DROPABLE, NOT_PASSABLE;

    /** Walkable when the block has a collision shape and holds no fluid; air (or no shape) is a drop. */
    public static SurfaceType getSurfaceType(final BlockGetter world, final BlockState state, final BlockPos pos, final PathingOptions options) {
        if (state.isAir()) {
            return DROPABLE;
        }
        if (!state.getFluidState().isEmpty()) {
            return options != null && options.canSwim ? WALKABLE : NOT_PASSABLE;
        }
        return state.getCollisionShape(world, pos).isEmpty() ? DROPABLE : WALKABLE;
    }
}
