/*
 * Every fifth server tick, while debug logging is on, samples each citizen with a loaded entity in
 * every colony on a server level and logs those that look stuck. A Track per citizen, kept in a
 * static map across ticks, remembers the block last seen and the game time it was reached. Moving,
 * riding, lift travel, idle or sleeping states, and standing at work with navigation done all
 * reset it. A citizen held on one block long enough gets one log line about its AI state, path,
 * the blocks ahead and any build progress, repeated at a slower pace while it lasts.
 */
package com.albevo.debug;

import com.albevo.AlbeVo;
import com.albevo.Config;
import com.albevo.lift.LiftTravel;
import com.minecolonies.api.colony.ICitizenData;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.IColonyManager;
import com.minecolonies.api.entity.citizen.AbstractEntityCitizen;
import com.minecolonies.api.util.Tuple;
import com.minecolonies.core.colony.buildings.AbstractBuildingStructureBuilder;
import com.minecolonies.core.entity.ai.workers.AbstractEntityAIBasic;
import com.minecolonies.core.entity.ai.workers.util.BuildingProgressStage;
import com.minecolonies.core.entity.pathfinding.navigation.MinecoloniesAdvancedPathNavigate;
import com.minecolonies.core.entity.pathfinding.pathresults.PathResult;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.Path;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Flags citizens that look stuck and logs their situation so the cause can be
 * found in the log.
 */
public final class StuckWatcher
{
    /**
     * Sampling interval in server ticks; the other limits are in game ticks and are compared
     * against game time, so only the sample counters depend on this value.
     */
    private static final int SAMPLE_TICKS   = 5;
    /** Navigating, but not moving: logged after this long... */
    private static final int STUCK_TICKS    = 200;
    /** ...and then once a minute for as long as it lasts. */
    private static final int REPEAT_TICKS   = 1200;
    /** Navigation done, and still standing on the same spot: logged after this long... */
    private static final int STILL_TICKS    = 1200;
    /** ...and then repeated this rarely. */
    private static final int STILL_REPEAT_TICKS = 12000;

    /**
     * Keyed by colonyKey and kept across ticks; an entry is created on a citizen's first sample
     * and afterwards only reset, never removed.
     */
    private static final Map<Integer, Track> TRACKS = new HashMap<>();

    private static final class Track
    {
        /**
         * Starts at the origin, so a citizen's first sample almost always sees a changed block and
         * resets the track to the real position and time.
         */
        BlockPos pos = BlockPos.ZERO;
        long since;
        /**
         * Game time of the last log, 0 after a reset, so the repeat check lets the first log
         * through as soon as the threshold is reached.
         */
        long lastLog;
        /**
         * Counted only since the last reset; airborne counts the samples in which the citizen was
         * off the ground.
         */
        int samples;
        int airborne;
        /** samples that ended leaning into a wall */
        int collisions;
    }

    /** Working states that are NOT walking: standing still here is normal. */
    private static final Set<String> AT_WORK = Set.of("START_WORKING", "DECIDE", "STUDY", "TEACH", "NO_TARGET", "MINE_BLOCK");

    private StuckWatcher() {}

    public static void onServerTick(final ServerTickEvent.Post event)
    {
        // Uses the server's tick count, so sampling runs on every fifth server tick whatever the
        // level's game time is.
        if (!Config.DEBUG_LOGGING.get() || event.getServer().getTickCount() % SAMPLE_TICKS != 0)
            return;

        for (final IColony colony : IColonyManager.getInstance().getAllColonies())
        {
            // Only server levels are sampled, because game time and the block lookups below are
            // read from the ServerLevel.
            if (!(colony.getWorld() instanceof ServerLevel level))
                continue;
            final long now = level.getGameTime();
            for (final ICitizenData citizen : colony.getCitizenManager().getCitizens())
            {
                // Citizens without a loaded entity are skipped, and their tracks stay as they
                // were.
                citizen.getEntity().ifPresent(entity -> sample(level, now, citizen, entity));
            }
        }
    }

    private static void sample(final ServerLevel level, final long now, final ICitizenData citizen, final AbstractEntityCitizen entity)
    {
        final String state = aiState(citizen);
        final int key = colonyKey(citizen);
        final Track t = TRACKS.computeIfAbsent(key, k -> new Track());
        final BlockPos pos = entity.blockPosition();

        // Doing something that legitimately has nowhere to be: can't be stuck.
        // Riding or travelling with an elevator is not being stuck either.
        final boolean elsewhere = entity.isPassenger() || LiftTravel.busy(entity.getUUID());
        // A change of block counts as idle as well, so since always holds the time the citizen
        // reached its current block, and only staying on one block builds up time. A null state,
        // meaning no job or no basic AI, also resets.
        final boolean idle = elsewhere || pos.equals(t.pos) == false
            || state == null || state.contains("IDLE") || state.contains("SLEEP")
            // standing still at work with nowhere to walk is not being stuck
            || (AT_WORK.contains(state) && entity.getNavigation().isDone());
        if (idle)
        {
            t.pos = pos;
            t.since = now;
            t.lastLog = 0;
            t.samples = 0;
            t.airborne = 0;
            t.collisions = 0;
            return;
        }

        // These counters grow only between resets, so the log describes just the current spell on
        // this block.
        t.samples++;
        if (!entity.onGround()) t.airborne++;
        if (entity.horizontalCollision) t.collisions++;

        // Standing with navigation done gets a longer grace and rarer repeats
        // than walking on the spot.
        final boolean navDone = entity.getNavigation().isDone();
        // Example: navigation not done and on this block since game time 100000; the first sample
        // at or after 100200 logs, and the next log comes 1200 ticks later, at 101400. With
        // navigation done, the first log is at 101200 and the next at 113200.
        final long threshold = navDone ? STILL_TICKS : STUCK_TICKS;
        if (now - t.since < threshold || now - t.lastLog < (navDone ? STILL_REPEAT_TICKS : REPEAT_TICKS))
            return;
        t.lastLog = now;

        // Seconds are game ticks divided by 20, truncated.
        AlbeVo.LOGGER.info("Stuck citizen {} ({}) state {} at {} for {}s | airborne {}/{} samples, wall bumps {} | {} | front {}{}",
            citizen.getName(),
            citizen.getJob() == null ? "no job" : citizen.getJob().getJobRegistryEntry().getKey(),
            state, pos.toShortString(), (now - t.since) / 20,
            t.airborne, t.samples, t.collisions,
            navigation(entity),
            front(level, entity),
            construction(citizen));
    }

    /** Distinct per colony: the same citizen id names a different citizen in another colony. */
    private static int colonyKey(final ICitizenData citizen)
    {
        // Example: colony 3 and citizen 42 give the key 300042.
        return citizen.getColony().getID() * 100_000 + citizen.getId();
    }

    private static String construction(final ICitizenData citizen)
    {
        // Only citizens working at a structure-builder building report progress; everyone else
        // adds nothing to the log line.
        if (citizen.getWorkBuilding() instanceof AbstractBuildingStructureBuilder builder)
        {
            final Tuple<BlockPos, BuildingProgressStage> progress = builder.getProgress();
            // No progress means there is no stage to report; a progress without a position shows
            // "?" for it.
            if (progress != null)
                return " | build stage " + progress.getB() + " at " + (progress.getA() == null ? "?" : progress.getA().toShortString());
        }
        return "";
    }

    private static String aiState(final ICitizenData citizen)
    {
        // Returns null for a citizen without a job or with an AI not based on
        // AbstractEntityAIBasic, which sample treats as idle.
        if (citizen.getJob() == null
            || !(citizen.getJob().getWorkerAI() instanceof AbstractEntityAIBasic<?, ?> ai))
            return null;
        return String.valueOf(ai.getState());
    }

    /** Describes the navigator's destination and its current path. */
    private static String navigation(final AbstractEntityCitizen entity)
    {
        // Other navigator types show only "nav ?", since everything below is read from the colony
        // navigator and its path result.
        if (!(entity.getNavigation() instanceof MinecoloniesAdvancedPathNavigate nav))
            return "nav ?";
        final BlockPos dest = nav.getSafeDestination();
        final PathResult<?> r = nav.getPathResult();
        // The distance is the straight-line distance from the citizen's block, truncated: a
        // destination 3 blocks east and 4 blocks north shows as "dist 5".
        final StringBuilder s = new StringBuilder("dest ")
            .append(dest == null ? "none" : dest.toShortString()
                + " (dist " + (int) Math.sqrt(dest.distSqr(entity.blockPosition())) + ")");
        s.append(", navDone ").append(nav.isDone()).append(", navStuck ").append(nav.isStuck());
        if (r == null)
            return s.append(", no path job").toString();
        s.append(", path ").append(r.getStatus()).append(" job ").append(r.getJob() == null ? "?" : r.getJob().getClass().getSimpleName());
        s.append(", hasPath ").append(r.hasPath()).append(", reaches ").append(r.isPathReachingDestination()).append(", failed ").append(r.failedToReachDestination());
        // Path progress is given as the next node index over the node count, then the path's
        // target and, when present, its last node.
        final Path p = r.getPath();
        if (p != null)
        {
            s.append(", nodes ").append(p.getNextNodeIndex()).append('/').append(p.getNodeCount())
                .append(", end ").append(p.getTarget().toShortString());
            if (p.getEndNode() != null)
                s.append(" endNode ").append(p.getEndNode().asBlockPos().toShortString());
        }
        return s.toString();
    }

    /** The three blocks in front of the citizen, from the feet upwards, and the block it stands on. */
    private static String front(final ServerLevel level, final AbstractEntityCitizen entity)
    {
        // Uses the citizen's horizontal facing; f is the block one step ahead at foot level, and
        // dy then climbs to head height and one above.
        final Direction d = entity.getDirection();
        final BlockPos f = entity.blockPosition().relative(d);
        final StringBuilder s = new StringBuilder(d.getName()).append(':');
        for (int dy = 0; dy <= 2; dy++)
        {
            final BlockState b = level.getBlockState(f.above(dy));
            s.append(' ').append(b.isAir() ? "air" : b.getBlock().builtInRegistryHolder().key().location().getPath());
            if (!b.isAir())
            {
                // Top of the block's collision shape, so 0.50 means a slab-high obstacle; an
                // infinite height is printed as 0.
                final double h = b.getCollisionShape(level, f.above(dy)).max(Direction.Axis.Y);
                s.append(String.format("(h%.2f)", Double.isInfinite(h) ? 0 : h));
            }
        }
        // The ground is the block directly below the citizen's block position.
        final BlockState below = level.getBlockState(entity.blockPosition().below());
        return s.append(" | standing on ").append(below.getBlock().builtInRegistryHolder().key().location().getPath()).toString();
    }
}
