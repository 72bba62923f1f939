/*
 * Moves the mob by setting its position directly each tick, so it passes through blocks and never
 * goes through the mob's move control, which vanilla PathNavigation steers by; the path's nodes
 * between start and end are never visited.
 */
package com.minecolonies.core.entity.pathfinding.navigation;

import com.minecolonies.core.entity.pathfinding.pathjobs.AbstractPathJob;
import com.minecolonies.core.entity.pathfinding.pathjobs.PathJobMoveToLocation;
import com.minecolonies.core.entity.pathfinding.pathresults.PathFindingStatus;
import com.minecolonies.core.entity.pathfinding.pathresults.PathResult;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;

// Stand-in for MineColonies's MinecoloniesAdvancedPathNavigate. Path jobs run at once (see AbstractPathJob);
// following a path moves the mob in a straight line to the path's end, a little every tick. While paused the
// navigator takes no new path (the mod unpauses it to set one) but keeps following the one it has.
public class MinecoloniesAdvancedPathNavigate extends net.minecraft.world.entity.ai.navigation.PathNavigation {
    /** Blocks moved per tick at speed 1. */
    private static final double STEP = 0.25;

    private final Mob ourEntity;
    private PathResult<AbstractPathJob> pathResult;
    private BlockPos destination;
    private Vec3 target;
    private double walkSpeed = 1.0;
    private int pauseTicks;
    private int stuckTicks;

    public MinecoloniesAdvancedPathNavigate(final Mob entity, final Level level) {
        super(entity, level);
        this.ourEntity = entity;
    }

    /** Starts a path job toward dest and returns its result. */
    @SuppressWarnings("unchecked")
    public PathResult setPathJob(final AbstractPathJob job, final BlockPos dest, final double speed, final boolean safeDestination) {
        if (pauseTicks > 0) {
            final PathResult<AbstractPathJob> refused = new PathResult<>(job);
            refused.setStatus(PathFindingStatus.CANCELLED);
            return refused;
        }
        stop();
        this.destination = dest;
        this.walkSpeed = speed;
        final PathResult<AbstractPathJob> result = new PathResult<>(job);
        final Path path = job.search();
        result.setPath(path, job.isReachingDestination());
        this.pathResult = result;
        this.path = path;
        this.speedModifier = speed;
        if (path != null) {
            final BlockPos end = path.getTarget();
            this.target = new Vec3(end.getX() + 0.5, end.getY(), end.getZ() + 0.5);
        }
        return result;
    }

    /** Walks to a block. */
    public PathResult walkToBlock(final BlockPos pos, final double speed) {
        return setPathJob(new PathJobMoveToLocation(ourEntity.level(), ourEntity.blockPosition(), pos, ourEntity), pos, speed, false);
    }

    @Override
    public boolean moveTo(final double x, final double y, final double z, final double speed) {
        final PathResult result = walkToBlock(BlockPos.containing(x, y, z), speed);
        return result.hasPath();
    }

    @Override
    public boolean moveTo(final Entity entity, final double speed) {
        return moveTo(entity.getX(), entity.getY(), entity.getZ(), speed);
    }

    public PathResult<AbstractPathJob> getPathResult() {
        return pathResult;
    }

    public BlockPos getSafeDestination() {
        return destination;
    }

    public void setPauseTicks(final int ticks) {
        this.pauseTicks = Math.max(0, ticks);
    }

    public boolean isStuck() {
        return stuckTicks > 60;
    }

    public boolean isDone() {
        return target == null;
    }

    public void stop() {
        if (pathResult != null && pathResult.getStatus() == PathFindingStatus.IN_PROGRESS_FOLLOWING) {
            pathResult.setStatus(PathFindingStatus.CANCELLED);
        }
        target = null;
        path = null;
        stuckTicks = 0;
    }

    /** Moves the mob along its path; called every tick by the mob. */
    public void tick() {
        if (pauseTicks > 0) {
            pauseTicks--;
        }
        if (target == null || ourEntity.isPassenger()) {
            return;
        }
        final Vec3 at = ourEntity.position();
        final Vec3 delta = target.subtract(at);
        final double dist = delta.length();
        final double step = STEP * walkSpeed;
        if (dist <= step) {
            ourEntity.setPos(target.x, target.y, target.z);
            target = null;
            path = null;
            stuckTicks = 0;
            if (pathResult != null) {
                pathResult.setStatus(PathFindingStatus.COMPLETE);
            }
            return;
        }
        final Vec3 next = at.add(delta.scale(step / dist));
        ourEntity.setPos(next.x, next.y, next.z);
    }
}
