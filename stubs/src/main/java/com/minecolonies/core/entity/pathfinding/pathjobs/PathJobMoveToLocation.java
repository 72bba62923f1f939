package com.minecolonies.core.entity.pathfinding.pathjobs;

import com.minecolonies.core.entity.pathfinding.MNode;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

// Stand-in for MineColonies's PathJobMoveToLocation: a walk to (or right next to) a position.
public class PathJobMoveToLocation extends AbstractPathJob implements IDestinationPathJob {
    private final BlockPos destination;

    public PathJobMoveToLocation(final Level world, final BlockPos start, final BlockPos destination, final Mob entity) {
        super(world, start, entity);
        this.destination = destination;
        this.maxRange = 2;
    }

    @Override
    protected BlockPos getSearchCentre() {
        return destination;
    }

    @Override
    protected boolean isAtDestination(final MNode n) {
        return Math.abs(n.x - destination.getX()) <= 1 && Math.abs(n.z - destination.getZ()) <= 1
            && Math.abs(n.y - destination.getY()) <= 2;
    }

    @Override
    public BlockPos getDestination() {
        return destination;
    }
}
