/*
 * Shared helpers for the rescue handlers, all gated by the AI_BUILDER_RESCUE config through
 * enabled. moveClose starts a SafeStandPathJob walk, and foundNothing tells a finished failed
 * search from one still running. setDown teleports to the nearest standable block from
 * CitizenSpots. WallBump times continuous horizontal collision and holds a BumpCount for callers
 * that escalate.
 */
package com.albevo.ai;

import com.albevo.AlbeVo;
import com.albevo.Config;
import com.minecolonies.api.entity.citizen.AbstractEntityCitizen;
import com.minecolonies.core.entity.pathfinding.navigation.MinecoloniesAdvancedPathNavigate;
import com.minecolonies.core.entity.pathfinding.pathjobs.PathJobMoveCloseToXNearY;
import com.minecolonies.core.entity.pathfinding.pathresults.PathResult;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

/**
 * Helpers for getting stuck workers moving again: close moves onto a safe
 * floor, detecting failed paths and wall bumps, and setting a worker down at
 * a spot where it can stand.
 */
public final class PathRescue {

    /** Head blocked this long before we conclude the way ahead is no way at all. */
    public static final int WALL_BUMP_TICKS = 40;
    /** Range for close moves. */
    public static final int CLOSE_RANGE = 4;

    private PathRescue() {
    }

    public static boolean enabled() {
        return Config.AI_BUILDER_RESCUE.get();
    }

    /** Starts a walk to a safe spot close to {@code target}, near {@code anchor}. */
    public static PathResult<?> moveClose(final Level level, final AbstractEntityCitizen worker,
                                          final BlockPos target, final BlockPos anchor, final boolean longDrops) {
        final PathJobMoveCloseToXNearY job = new SafeStandPathJob(level, target, anchor, worker);
        job.getPathingOptions().canDrop = longDrops;
        job.extraNodes = 0;
        // The cast requires the worker's navigation to be a MinecoloniesAdvancedPathNavigate; any
        // other type throws.
        return ((MinecoloniesAdvancedPathNavigate) worker.getNavigation()).setPathJob(job, target, 1.0, false);
    }

    /** The result is done and found no path at all. */
    public static boolean foundNothing(final PathResult<?> result) {
        // A null or unfinished result is not a failure, so callers keep waiting while the search
        // runs.
        return result != null && result.isDone() && result.getPath() == null;
    }

    /**
     * Sets the worker down at a spot near {@code target} where it can stand.
     * None found, nothing happens.
     */
    public static boolean setDown(final AbstractEntityCitizen worker, final BlockPos target) {
        // Searches a cube reaching CLOSE_RANGE - 1 = 3 blocks each way, 343 positions.
        final BlockPos spot = CitizenSpots.near(worker, target, CLOSE_RANGE - 1);
        if (spot == null) {
            return false;
        }
        log(worker, "gets nowhere, set down at " + spot.toShortString() + " on the way to", target);
        // Navigation is stopped and fallDistance zeroed before the teleport, so the old path is
        // dropped and fall distance built up before it cannot cause damage on landing.
        worker.getNavigation().stop();
        worker.fallDistance = 0;
        // Horizontally centred on the block, with the feet at the block's bottom.
        worker.teleportTo(spot.getX() + 0.5, spot.getY(), spot.getZ() + 0.5);
        return true;
    }

    public static void log(final AbstractEntityCitizen worker, final String what, final BlockPos target) {
        if (Config.DEBUG_LOGGING.get()) {
            // Logs only with debug logging on; missing citizen data or a null target prints as
            // "?".
            AlbeVo.LOGGER.info("Path rescue: {} {} at {} -> {}",
                    worker.getCitizenData() == null ? "?" : worker.getCitizenData().getName(),
                    what, worker.blockPosition().toShortString(),
                    target == null ? "?" : target.toShortString());
        }
    }

    /**
     * Detects a worker bumping into a wall without pause.
     */
    public static final class WallBump {

        /**
         * -1 means no collision is being timed.
         */
        private long since = -1;
        /** Counts bumps per spot to pick the answer. */
        public final BumpCount spots = new BumpCount();

        /** @return true after {@link PathRescue#WALL_BUMP_TICKS} of an uninterrupted block bump. */
        public boolean check(final AbstractEntityCitizen entity, final long now) {
            if (!entity.horizontalCollision) {
                since = -1;
                return false;
            }
            // The first colliding call only starts the clock. Example: collision starts at 100,
            // and a call at 140 or later returns true if every call in between collided; any
            // non-colliding call resets.
            if (since < 0) {
                since = now;
                return false;
            }
            if (now - since >= WALL_BUMP_TICKS) {
                // The verdict is spent: the measurement starts over.
                since = -1;
                return true;
            }
            return false;
        }

        public void reset() {
            since = -1;
        }
    }
}
