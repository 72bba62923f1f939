package com.minecolonies.core.entity.pathfinding.pathjobs;

import com.minecolonies.core.entity.pathfinding.MNode;
import com.minecolonies.core.entity.pathfinding.SurfaceType;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

// Stand-in for MineColonies's PathJobMoveCloseToXNearY: a walk to a standing spot close to X, preferring spots near Y.
public class PathJobMoveCloseToXNearY extends AbstractPathJob implements IDestinationPathJob {
    protected final BlockPos desiredPosition;
    /**
     * This is stored but never read here, because the search ranks nodes only by their distance to
     * the desired position, while MineColonies's job also prefers spots near this one.
     */
    protected final BlockPos nearbyPosition;
    protected final int distToDesired;

    public PathJobMoveCloseToXNearY(final Level world, final BlockPos desiredPosition, final BlockPos nearbyPosition,
                                    final int distToDesired, final Mob entity) {
        super(world, entity.blockPosition(), entity);
        this.desiredPosition = desiredPosition;
        this.nearbyPosition = nearbyPosition;
        this.distToDesired = distToDesired;
        this.maxRange = Math.max(distToDesired, 4);
    }

    @Override
    protected BlockPos getSearchCentre() {
        return desiredPosition;
    }

    /** Close enough to X, with solid footing. */
    protected boolean isAtDestination(final MNode n) {
        final int dx = n.x - desiredPosition.getX();
        final int dy = n.y - desiredPosition.getY();
        final int dz = n.z - desiredPosition.getZ();
        if (dx * dx + dy * dy + dz * dz > distToDesired * distToDesired) {
            return false;
        }
        return SurfaceType.getSurfaceType(world, cachedBlockLookup.getBlockState(n.x, n.y - 1, n.z),
            tempWorldPos.set(n.x, n.y - 1, n.z), getPathingOptions()) == SurfaceType.WALKABLE;
    }

    @Override
    public BlockPos getDestination() {
        return desiredPosition;
    }
}
