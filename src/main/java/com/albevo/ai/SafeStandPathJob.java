/*
 * A PathJobMoveCloseToXNearY whose destination test also requires two things: StandRule must
 * accept the node's offset from the desired position, and the floor under the node must be
 * WALKABLE. PathRescue.moveClose uses it.
 */
package com.albevo.ai;

import com.minecolonies.core.entity.pathfinding.MNode;
import com.minecolonies.core.entity.pathfinding.SurfaceType;
import com.minecolonies.core.entity.pathfinding.pathjobs.PathJobMoveCloseToXNearY;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.NotNull;

/**
 * A close move that only ends on a node whose offset to the target the
 * StandRule accepts and whose floor is walkable.
 */
public class SafeStandPathJob extends PathJobMoveCloseToXNearY {

    public SafeStandPathJob(final Level world, final BlockPos desired, final BlockPos nearby, final Mob entity) {
        super(world, desired, nearby, PathRescue.CLOSE_RANGE, entity);
    }

    @Override
    protected boolean isAtDestination(@NotNull final MNode n) {
        // The floor is the block under the node; StandRule gets the offset node minus target and
        // whether that floor is leaves.
        final BlockState floor = cachedBlockLookup.getBlockState(n.x, n.y - 1, n.z);
        if (!StandRule.accepts(n.x - desiredPosition.getX(), n.y - desiredPosition.getY(),
                n.z - desiredPosition.getZ(), floor.is(BlockTags.LEAVES))) {
            return false;
        }
        // The reused tempWorldPos spares a new position per tested node; any surface type other
        // than WALKABLE rejects the node.
        return SurfaceType.getSurfaceType(world, floor, tempWorldPos.set(n.x, n.y - 1, n.z), getPathingOptions()) == SurfaceType.WALKABLE;
    }
}
