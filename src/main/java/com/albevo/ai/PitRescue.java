/*
 * Every 40 ticks checks each builder citizen whose path failed with at most one node toward a goal
 * more than 12 blocks away. A static map keyed by UUID remembers the block such a citizen stands
 * on and since when. Once it has stood on the same block for 300 ticks, wayOut looks through
 * nearby surface columns for a standable spot in an area that LobbyArea reports open, and the
 * citizen is teleported there. The entry is dropped as soon as the citizen is no longer lost, and
 * the map is cleared on server stop.
 */
package com.albevo.ai;

import com.albevo.lift.LiftTravel;
import com.albevo.lift.LobbyArea;
import com.minecolonies.core.colony.buildings.workerbuildings.BuildingBuilder;
import com.minecolonies.core.entity.citizen.EntityCitizen;
import com.minecolonies.core.entity.pathfinding.navigation.MinecoloniesAdvancedPathNavigate;
import com.minecolonies.core.entity.pathfinding.pathresults.PathResult;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

import org.jetbrains.annotations.Nullable;

/**
 * Finds a builder stuck below the surface with a failed path to a far goal
 * and teleports it to the nearest surface spot in an open area.
 */
public final class PitRescue {

    /** Ticks between samples. */
    private static final int INTERVAL = 40;
    /** Ticks a worker has to stand on one spot before it is moved. */
    private static final int STILL = 300;

    /**
     * One citizen's last sampled block and the game time it was first seen there.
     */
    private record Still(BlockPos at, long since) {
    }
    /** Goals closer than this are left alone. */
    private static final int FAR = 12;
    /** Horizontal search range for a way out. */
    private static final int RANGE = 12;
    /** Largest height difference to a way out, either way. */
    private static final int CLIMB = 10;

    private static final Map<UUID, Still> STILL_AT = new HashMap<>();

    private PitRescue() {
    }

    public static void onServerStopping(final ServerStoppingEvent event) {
        STILL_AT.clear();
    }

    public static void onEntityTick(final EntityTickEvent.Post event) {
        // Citizens without citizen data are rejected before their work building is read.
        if (!(event.getEntity() instanceof EntityCitizen c)
                || c.tickCount % INTERVAL != 0
                || !(c.level() instanceof ServerLevel level) || !PathRescue.enabled()
                || c.getCitizenData() == null
                // Builders only.
                || !(c.getCitizenData().getWorkBuilding() instanceof BuildingBuilder)) {
            return;
        }
        if (!lost(c)) {
            STILL_AT.remove(c.getUUID());
            return;
        }
        final BlockPos at = c.blockPosition();
        final long now = level.getGameTime();
        // Still on the same spot as last sample: act once it has stood there long enough.
        final Still still = STILL_AT.get(c.getUUID());
        // Moving to another block restarts the clock through the put below. With samples 40 ticks
        // apart, the earliest action comes at the eighth sample on one block, 320 ticks in.
        if (still != null && still.at.equals(at)) {
            if (now - still.since < STILL) {
                return;
            }
            // The record is renewed before the search, so the next attempt waits another 300 ticks
            // whether or not a way out is found.
            STILL_AT.put(c.getUUID(), new Still(at, now));
            final BlockPos out = wayOut(level, c);
            if (out != null) {
                PathRescue.log(c, "climbs out of a pit to", out);
                c.getNavigation().stop();
                c.fallDistance = 0;
                // Centred on the block like PathRescue.setDown, after the old path is stopped and
                // fall distance is reset.
                c.teleportTo(out.getX() + 0.5, out.getY(), out.getZ() + 0.5);
            }
            return;
        }
        STILL_AT.put(c.getUUID(), new Still(at, now));
    }

    /** The path failed with at most one node while the goal is far away. */
    private static boolean lost(final EntityCitizen c) {
        if (c.isPassenger() || c.isSleeping() || LiftTravel.busy(c.getUUID())
                || !(c.getNavigation() instanceof MinecoloniesAdvancedPathNavigate nav)) {
            return false;
        }
        final PathResult r = nav.getPathResult();
        final BlockPos dest = nav.getSafeDestination();
        // Needs a failed result whose path is missing or at most one node long, a real destination
        // (not null or BlockPos.ZERO), and a squared distance above 144, that is, more than 12
        // blocks.
        return r != null && r.failedToReachDestination() && (r.getPath() == null || r.getPath().getNodeCount() <= 1)
                && dest != null && !dest.equals(BlockPos.ZERO)
                && (double) FAR * FAR < dest.distSqr(c.blockPosition());
    }

    /**
     * The nearest surface spot within reach that lies in an open area - or null
     * when the worker is not below the surface or already in an open area.
     */
    @Nullable
    public static BlockPos wayOut(final ServerLevel level, final Entity c) {
        final BlockPos at = c.blockPosition();
        // Returns null when the surface height of the worker's own column lies above its feet, or
        // when the area around it already scans as open.
        if (level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, at).getY() > at.getY()
                // Already in an open area: nothing to climb out of.
                || LobbyArea.scan(level, at).isOpen()) {
            return null;
        }
        final List<BlockPos> candidates = new ArrayList<>();
        // Scans a 25 by 25 grid of columns; each candidate is its column's heightmap position,
        // kept only if it is within 10 blocks up or down and the citizen can stand there.
        for (int dx = -RANGE; dx <= RANGE; dx++) {
            for (int dz = -RANGE; dz <= RANGE; dz++) {
                final BlockPos p = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, at.offset(dx, 0, dz));
                if (Math.abs(p.getY() - at.getY()) <= CLIMB && CitizenSpots.stands(c, p)) {
                    candidates.add(p);
                }
            }
        }
        // Sorted nearest first by squared distance to the worker, so the first open area found
        // gives the closest way out.
        candidates.sort(Comparator.comparingDouble(p -> p.distSqr(at)));
        // Areas already found closed; spots inside them need no new scan.
        final List<LobbyArea> closed = new ArrayList<>();
        int scans = 0;
        for (final BlockPos p : candidates) {
            // Candidates inside an area already found closed are skipped and do not count toward
            // the scan limit.
            if (closed.stream().anyMatch(a -> a.holds(p))) {
                continue;
            }
            // At most 16 area scans per search.
            if (++scans > 16) {
                break;
            }
            final LobbyArea area = LobbyArea.scan(level, p);
            if (area.isOpen()) {
                return p;
            }
            closed.add(area);
        }
        return null;
    }
}
