/*
 * Samples each server-side citizen once every 20 ticks while path rescue is enabled. While the
 * citizen walks toward a goal, its packed position, the game time, its horizontal collision and
 * whether it is within three blocks of the goal go to a per-citizen WallStall. When sample returns
 * true, PathRescue.setDown moves the citizen near the goal. The state lives in a static map keyed
 * by UUID; an entry is dropped when its walk ends, and the map is cleared when the server stops.
 */
package com.albevo.ai;

import com.albevo.lift.LiftTravel;
import com.minecolonies.core.entity.citizen.EntityCitizen;
import com.minecolonies.core.entity.pathfinding.navigation.MinecoloniesAdvancedPathNavigate;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

/**
 * Finds a worker stalled at a wall while walking to its goal and sets it down
 * at a spot near the goal where it can stand (PathRescue.setDown).
 */
public final class NearGoalRescue {

    /** Ticks between samples. */
    private static final int INTERVAL = 20;
    /** Distance to the goal that counts as near. */
    private static final int NEAR = 3;

    // Per-worker state that has to survive between samples.
    private static final Map<UUID, WallStall> STALLS = new HashMap<>();

    private NearGoalRescue() {
    }

    public static void onServerStopping(final ServerStoppingEvent event) {
        // No entries carry over into the next server run.
        STALLS.clear();
    }

    public static void onEntityTick(final EntityTickEvent.Post event) {
        if (!(event.getEntity() instanceof EntityCitizen c)
                || c.tickCount % INTERVAL != 0
                || !(c.level() instanceof ServerLevel level) || !PathRescue.enabled()) {
            return;
        }
        final BlockPos goal = goal(c);
        if (goal == null) {
            // The walk is over (or interrupted): the next one starts on a clean slate.
            STALLS.remove(c.getUUID());
            return;
        }
        final WallStall stall = STALLS.computeIfAbsent(c.getUUID(), k -> new WallStall());
        // Near means a squared distance of at most 9, that is, three blocks or less in a straight
        // line.
        final boolean near = goal.distSqr(c.blockPosition()) <= (double) NEAR * NEAR;
        if (stall.sample(c.blockPosition().asLong(), level.getGameTime(), c.horizontalCollision, near)) {
            PathRescue.setDown(c, goal);
        }
    }

    /**
     * The worker's current walk goal - but only while it is walking on its own
     * with an unfinished path.
     */
    private static BlockPos goal(final EntityCitizen c) {
        // A citizen that is riding, sleeping, using a lift or has a finished path has no goal
        // here; navigators of other types are ignored too.
        if (c.isPassenger() || c.isSleeping() || LiftTravel.busy(c.getUUID())
                || c.getNavigation().isDone()
                || !(c.getNavigation() instanceof MinecoloniesAdvancedPathNavigate nav)) {
            return null;
        }
        final BlockPos dest = nav.getSafeDestination();
        // BlockPos.ZERO counts as a missing destination.
        return dest == null || dest.equals(BlockPos.ZERO) ? null : dest;
    }
}
