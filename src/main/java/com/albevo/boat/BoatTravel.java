/*
 * Runs each citizen's boat trip as a small state machine driven by the entity tick event. Every
 * CHECK_INTERVAL ticks, an idle citizen's finished path is weighed against each pairing of a
 * moored boat and a free mooring in the colony's built docks. The best pairing that still beats
 * walking on its real water route becomes a Trip. tick then walks him to the boarding spot, seats
 * him, steers along the route cells, and lands him or gives the trip back. TRIPS, REST and ROUTES
 * are static maps shared by all levels and emptied on server stop.
 */
package com.albevo.boat;

import com.albevo.AlbeVo;
import com.albevo.building.BuildingDock;
import com.albevo.horse.HorseTravel;
import com.albevo.lift.LiftRoute;
import com.albevo.lift.LiftTravel;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.buildings.IBuilding;
import com.minecolonies.core.colony.jobs.AbstractJobGuard;
import com.minecolonies.core.entity.citizen.EntityCitizen;
import com.minecolonies.core.entity.pathfinding.navigation.MinecoloniesAdvancedPathNavigate;
import com.minecolonies.core.entity.pathfinding.pathjobs.IDestinationPathJob;
import com.minecolonies.core.entity.pathfinding.pathresults.PathResult;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

import org.jetbrains.annotations.Nullable;

/**
 * A colonist rows across the water between the colony's dock moorings when that gets him there
 * sooner than walking.
 *
 * <p>A citizen walks to a boat moored at a dock, rows the water route to a free mooring, steps ashore
 * and walks on to where he was going. Every decision is taken on the server.</p>
 */
public final class BoatTravel {
    /** How often a citizen is asked whether he should take a boat. */
    static final int CHECK_INTERVAL = 20;

    /** How long the walk to the boat may take before giving up. */
    static final int WALK_TIMEOUT = 900;

    /** How often the crossing is checked for progress. */
    static final int STALL_CHECK = 100;

    /** Checks without progress before the crossing is given up. */
    static final int MAX_STALLS = 3;

    /** Rest after a crossing before another trip is considered. */
    static final int AFTER_TRIP = 200;

    /** Rest after a failed trip before another is considered. */
    static final int AFTER_FAILURE = 1200;

    /** How close the citizen must be to the boarding spot before he steps aboard. */
    static final double BOARD_RANGE_SQ = 2.5 * 2.5;

    /** How close is close enough to a waypoint. */
    static final double WAYPOINT_SQ = 1.5 * 1.5;

    /** The top rowing speed, per tick. */
    static final double ROW_SPEED = 0.30;

    /**
     * WALK lasts until the citizen is seated in the boat; ROW lasts until he lands or the trip is
     * given back.
     */
    enum Stage { WALK, ROW }

    /** One citizen's trip: the walk to the boat, then the row to the far mooring. */
    static final class Trip {
        /**
         * The boat is held by UUID and looked up again every tick, so a removed boat ends the
         * trip.
         */
        final UUID boat;
        final BlockPos boarding;
        /**
         * The mooring at the far end; claimed and the drop search use it to keep two trips from
         * heading for the same one.
         */
        final BlockPos mooring;
        final BlockPos landing;
        final BlockPos dest;
        final List<WaterRoute.Cell> route;
        /**
         * Index of the route cell being steered for; it starts at 1, so the first cell of the
         * route is never aimed at.
         */
        int next = 1;
        Stage stage = Stage.WALK;
        /**
         * Ticks in the current stage, reset to 0 on boarding; total is never reset.
         */
        int ticks;
        int total;
        /**
         * Squared distance to the far berth at the last stall check; starting at MAX_VALUE makes
         * the first check count as progress.
         */
        double lastDist = Double.MAX_VALUE;
        int stalls;

        Trip(UUID boat, BlockPos boarding, BlockPos mooring, BlockPos landing, BlockPos dest,
                List<WaterRoute.Cell> route) {
            this.boat = boat;
            this.boarding = boarding;
            this.mooring = mooring;
            this.landing = landing;
            this.dest = dest;
            this.route = route;
        }

    }

    /**
     * Trips keyed by citizen UUID; at most one per citizen.
     */
    private static final Map<UUID, Trip> TRIPS = new HashMap<>();
    /**
     * Game time before which maybeStart will not weigh a new trip for that citizen.
     */
    private static final Map<UUID, Long> REST = new HashMap<>();

    /**
     * Water routes found between two moorings, kept until {@code until}. An empty route remembers that
     * none was found.
     */
    private record CachedRoute(List<WaterRoute.Cell> route, long until) {}

    /**
     * Keyed by the ordered pair (from, to), so each direction is searched and cached on its own.
     */
    private static final Map<List<BlockPos>, CachedRoute> ROUTES = new HashMap<>();

    private BoatTravel() {}


    /** Whether this citizen is on a boat trip. */
    public static boolean busy(UUID citizen) {
        return TRIPS.containsKey(citizen);
    }

    /** Whether a trip already uses this boat. */
    public static boolean reserved(UUID boat) {
        // A linear scan over all running trips; there is no reverse index.
        for (Trip t : TRIPS.values()) {
            if (t.boat.equals(boat)) return true;
        }
        return false;
    }

    /** Whether a trip is already headed for this mooring. */
    public static boolean claimed(BlockPos mooring) {
        for (Trip t : TRIPS.values()) {
            if (t.mooring.equals(mooring)) return true;
        }
        return false;
    }

    /** Whether {@code citizen} is meant to be riding {@code boat} — and only then. */
    public static boolean mayBoard(UUID citizen, Entity boat) {
        Trip t = TRIPS.get(citizen);
        // False for a citizen with no trip, and false for any boat other than the one his trip
        // reserved.
        return t != null && t.boat.equals(boat.getUUID());
    }

    /** Ends all trips, taking riding citizens out of their boats. */
    public static void onServerStopping(ServerStoppingEvent event) {
        // Trips do not record their level, so every level is asked for each citizen id.
        for (ServerLevel level : event.getServer().getAllLevels()) {
            for (UUID id : new ArrayList<>(TRIPS.keySet())) {
                if (level.getEntity(id) instanceof EntityCitizen c && c.getVehicle() instanceof Boat) {
                    c.stopRiding();
                }
            }
        }
        // All three maps are static, so they are cleared here to keep nothing over to the next
        // server start.
        TRIPS.clear();
        REST.clear();
        ROUTES.clear();
    }

    /** A boat of the wood the item is made of — the registry name says what it is. */
    @Nullable
    public static Boat boatFrom(ServerLevel level, ItemStack item) {
        // Strips the boat suffix from the item's registry path to get the wood name, for example
        // "oak_chest_boat" becomes "oak". The entity is only created here and is not added to the
        // level.
        String path = BuiltInRegistries.ITEM.getKey(item.getItem()).getPath();
        // Chest variants first, so their whole suffix is stripped
        String wood = path.replace("_chest_boat", "")
                .replace("_chest_raft", "")
                .replace("_boat", "")
                .replace("_raft", "");
        // A plain boat entity is always created, whatever the suffix that was stripped.
        Boat boat = EntityType.BOAT.create(level);
        if (boat == null) return null;
        boat.setVariant(Boat.Type.byName(wood));
        return boat;
    }

    /** A moored boat to take, and where to board it. */
    private record Pickup(Boat boat, BlockPos mooring, BlockPos boarding) {}

    /** A free mooring to land at, and where to step ashore. */
    private record Drop(BlockPos mooring, BlockPos landing) {}

    /**
     * Each citizen is in one of three states: on a trip, in a boat without one, or free to be
     * weighed.
     */
    public static void onEntityTick(EntityTickEvent.Post event) {
        if (!(event.getEntity() instanceof EntityCitizen citizen)) return;
        if (!(citizen.level() instanceof ServerLevel level)) return;
        try {
            Trip trip = TRIPS.get(citizen.getUUID());
            if (trip != null) {
                tick(level, citizen, trip);
            } else if (citizen.getVehicle() instanceof Boat) {
                // In a boat without a trip: get out
                citizen.stopRiding();
            } else if ((citizen.tickCount + citizen.getId()) % CHECK_INTERVAL == 0 && citizen.isAlive()) {
                maybeStart(level, citizen);
            }
        } catch (RuntimeException e) {
            // One citizen never corrupts the tick loop
            AlbeVo.LOGGER.error("Boat trip failed for {}", citizen.getName().getString(), e);
            // Any trip is handed back with the long rest, so a failing trip is not retried at
            // once.
            Trip trip = TRIPS.get(citizen.getUUID());
            if (trip != null) giveBack(level, citizen, trip, AFTER_FAILURE);
        }
    }

    /**
     * Water counts as rowable only if it is loaded and nothing solid sits on the block above it.
     */
    static boolean water(ServerLevel level, int x, int y, int z) {
        BlockPos p = new BlockPos(x, y, z);
        return level.isLoaded(p) && level.getFluidState(p).is(FluidTags.WATER)
                && level.getBlockState(p.above()).getCollisionShape(level, p.above()).isEmpty();
    }

    /** The water route between two moorings on the same level, or null if there is none. */
    @Nullable
    static List<WaterRoute.Cell> route(ServerLevel level, BlockPos from, BlockPos to) {
        // Only moorings at the same height are connected; this answer is not cached.
        if (from.getY() != to.getY()) return null;
        List<BlockPos> key = List.of(from, to);
        CachedRoute cached = ROUTES.get(key);
        long now = level.getGameTime();
        if (cached == null || cached.until() < now) {
            int y = from.getY();
            List<WaterRoute.Cell> found = WaterRoute.find((x, z) -> water(level, x, y, z),
                    new WaterRoute.Cell(from.getX(), from.getZ()), new WaterRoute.Cell(to.getX(), to.getZ()));
            // A failed search is stored as an empty list, so it too is not retried for 6000 ticks.
            cached = new CachedRoute(found == null ? List.of() : found, now + 6000L);
            ROUTES.put(key, cached);
        }
        return cached.route().isEmpty() ? null : cached.route();
    }

    /** The cost of the rest of the walking path, with every block still to be swum charged extra. */
    static double walkCost(ServerLevel level, @Nullable Path path) {
        // With no path, rowing is weighed against an infinite walk.
        if (path == null) return Double.POSITIVE_INFINITY;
        int[] ys = new int[path.getNodeCount()];
        int swum = 0;
        for (int i = 0; i < ys.length; i++) {
            ys[i] = path.getNode(i).y;
            // Only nodes from the next one onward count as water to swim; the heights of all nodes
            // go along with the next-node index.
            if (i >= path.getNextNodeIndex() && level.getFluidState(path.getNode(i).asBlockPos()).is(FluidTags.WATER)) {
                swum++;
            }
        }
        return LiftRoute.remainingWalkCost(ys, path.getNextNodeIndex()) + BoatRoute.SWIM_COST * swum;
    }

    private static void maybeStart(ServerLevel level, EntityCitizen citizen) {
        Long rest = REST.get(citizen.getUUID());
        // Still resting after an earlier trip or failure.
        if (rest != null && rest > level.getGameTime()) return;
        if (citizen.isPassenger() || citizen.isSleeping() || citizen.isBaby()) return;
        // A citizen already using a lift or a horse is not offered a boat.
        if (LiftTravel.busy(citizen.getUUID()) || HorseTravel.busy(citizen.getUUID())) return;

        if (!(citizen.getNavigation() instanceof MinecoloniesAdvancedPathNavigate nav)) return;

        // Guards, and citizens without data, stay on foot
        if (citizen.getCitizenData() == null || citizen.getCitizenData().getJob() instanceof AbstractJobGuard) return;

        // Only a finished path with a known destination is weighed
        PathResult result = nav.getPathResult();
        // The trip is only weighed while the citizen's current path job is a destination job that
        // has finished computing.
        if (result == null || !(result.getJob() instanceof IDestinationPathJob job)
                || job.getDestination() == null || result.isComputing()) return;
        BlockPos dest = job.getDestination();

        // Short trips are walked
        BlockPos at = citizen.blockPosition();
        BoatRoute.Point origin = new BoatRoute.Point(at.getX(), at.getY(), at.getZ());
        BoatRoute.Point target = new BoatRoute.Point(dest.getX(), dest.getY(), dest.getZ());
        // For example, a destination 20 flat blocks away is under MIN_TRIP (24) and is always
        // walked.
        if (BoatRoute.flat(origin, target) < BoatRoute.MIN_TRIP) return;

        IColony colony = citizen.getCitizenColonyHandler().getColony();
        if (colony == null) return;

        // Moorings with a boat are pickups; free, unclaimed ones are drops
        List<Pickup> pickups = new ArrayList<>();
        List<Drop> drops = new ArrayList<>();
        Set<BlockPos> claimed = new HashSet<>();
        // Moorings already targeted by running trips are left out of the drops.
        TRIPS.values().forEach(t -> claimed.add(t.mooring));
        for (IBuilding b : colony.getServerBuildingManager().getBuildings().values()) {
            if (!(b instanceof BuildingDock dock) || !dock.isBuilt()) continue;
            List<BlockPos> moorings = dock.moorings();
            for (int i = 0; i < moorings.size(); i++) {
                BlockPos m = moorings.get(i);
                if (!level.isLoaded(m) || !BuildingDock.isWater(level, m)) continue;
                Boat boat = BuildingDock.boatAt(level, m);
                // The boarding spot shares the mooring's index in the dock. A mooring with a boat
                // can never also be a drop, so a pickup and a drop are never the same mooring; a
                // boat another trip reserved is no pickup either.
                if (boat != null) {
                    if (!reserved(boat.getUUID())) pickups.add(new Pickup(boat, m, dock.boarding(i)));
                } else if (!claimed.contains(m)) drops.add(new Drop(m, dock.boarding(i)));
            }
        }
        // Both a boat to take and somewhere free to land are needed.
        if (pickups.isEmpty() || drops.isEmpty()) return;
        // The real path cost is used only when the path reaches the destination; otherwise the
        // flat distance is scaled by DETOUR.
        double walk = result.isPathReachingDestination() ? walkCost(level, result.getPath())
                : BoatRoute.unknownWalk(origin, target);

        // Cheapest estimate first
        List<BoatRoute.Option> options = new ArrayList<>();
        // Every pickup is paired with every drop; the indices f and t let each option lead back to
        // its Pickup and Drop.
        for (int f = 0; f < pickups.size(); f++) {
            for (int t = 0; t < drops.size(); t++) {
                BlockPos a = pickups.get(f).boarding();
                BlockPos d = drops.get(t).landing();
                options.add(BoatRoute.estimate(f, t, origin,
                        new BoatRoute.Point(a.getX(), a.getY(), a.getZ()),
                        new BoatRoute.Point(d.getX(), d.getY(), d.getZ()),
                        target));
            }
        }
        // The estimates use straight rows, so the order may shift once real routes are measured;
        // only the first few are tried.
        options.sort(Comparator.comparingDouble(BoatRoute.Option::cost));

        // Only the few cheapest are checked against the real water route
        int tries = Math.min(4, options.size());
        for (int k = 0; k < tries; k++) {
            BoatRoute.Option o = options.get(k);
            // Since the options are sorted, if this estimate loses to the walk every later one
            // does too, so the search stops here rather than moving on.
            if (!BoatRoute.beatsWalk(o.cost(), walk)) return;
            Pickup p = pickups.get(o.from());
            Drop d = drops.get(o.to());
            List<WaterRoute.Cell> way = route(level, p.mooring(), d.mooring());
            // No water route between these moorings; try the next cheapest pairing.
            if (way == null) continue;
            double cost = o.withWater(WaterRoute.length(way));
            // The real route is longer than the straight row, so an option that won on its
            // estimate can lose here.
            if (!BoatRoute.beatsWalk(cost, walk)) continue;

            // Registering the trip right away makes the boat and the far mooring unavailable to
            // other citizens' checks.
            TRIPS.put(citizen.getUUID(), new Trip(p.boat().getUUID(), p.boarding(), d.mooring(),
                    d.landing(), dest.immutable(), way));
            hold(citizen);
            walkTo(citizen, p.boarding());
            AlbeVo.LOGGER.info("Boat: {} takes the boat at {} to {} for {} (boat {} vs walk {})",
                    citizen.getName().getString(), p.mooring().toShortString(), d.mooring().toShortString(),
                    dest.toShortString(), Math.round(cost), Math.round(walk));
            return;
        }
    }

    private static void tick(ServerLevel level, EntityCitizen citizen, Trip trip) {
        // ticks counts time in the current stage for timeouts and stall checks, while total counts
        // the whole trip.
        trip.ticks++;
        trip.total++;

        Entity e = level.getEntity(trip.boat);
        // A boat that is gone or dead ends the trip in either stage.
        Boat boat = e instanceof Boat b && b.isAlive() ? b : null;
        if (!citizen.isAlive() || boat == null) {
            giveBack(level, citizen, trip, AFTER_FAILURE);
            return;
        }
        // Renewed every tick so the citizen's own AI and navigation stay held for as long as the
        // trip lasts.
        holdAgain(citizen);

        switch (trip.stage) {
            case WALK -> walk(level, citizen, trip, boat);
            case ROW -> row(level, citizen, trip, boat);
        }
    }

    private static void walk(ServerLevel level, EntityCitizen citizen, Trip trip, Boat boat) {
        // Someone else is already in the boat
        if (!boat.getPassengers().isEmpty()) {
            giveBack(level, citizen, trip, AFTER_FAILURE);
            return;
        }
        if (citizen.distanceToSqr(Vec3.atBottomCenterOf(trip.boarding)) <= BOARD_RANGE_SQ) {
            citizen.getNavigation().stop();
            // Forced boarding; if it still fails, the trip is handed back with the long rest.
            if (!citizen.startRiding(boat, true)) {
                giveBack(level, citizen, trip, AFTER_FAILURE);
                return;
            }
            trip.stage = Stage.ROW;
            trip.ticks = 0;
            return;
        }
        // For example, 900 ticks after the trip started the citizen has still not reached the
        // boarding spot, so he gives up.
        if (trip.ticks > WALK_TIMEOUT) {
            giveBack(level, citizen, trip, AFTER_FAILURE);
        } else if (trip.ticks % 40 == 0 || citizen.getNavigation().isDone()) {
            walkTo(citizen, trip.boarding);
        }
    }

    private static void row(ServerLevel level, EntityCitizen citizen, Trip trip, Boat boat) {
        // Any dismount other than landing ends the trip as a failure.
        if (citizen.getVehicle() != boat) {
            giveBack(level, citizen, trip, AFTER_FAILURE);
            return;
        }
        // Head for the centre of the next waypoint
        WaterRoute.Cell aim = trip.route.get(Math.min(trip.next, trip.route.size() - 1));
        double ax = aim.x() + 0.5;
        double az = aim.z() + 0.5;
        double dx = ax - boat.getX();
        double dz = az - boat.getZ();
        double d2 = dx * dx + dz * dz;
        if (d2 <= WAYPOINT_SQ) {
            // Reaching the last cell lands the citizen; any other cell just advances the aim, and
            // steering resumes next tick.
            if (trip.next >= trip.route.size() - 1) {
                land(level, citizen, trip, boat);
                return;
            }
            trip.next++;
            return;
        }
        steer(boat, ax, az);

        // Progress is measured toward the far berth; too many checks without getting closer end the trip
        if (trip.ticks % STALL_CHECK == 0) {
            double toEnd = boat.position().distanceToSqr(BuildingDock.berth(trip.mooring));
            // Progress is measured in squared distance: with lastDist 400 the boat must be under
            // 396, so 397 counts as a stall. Three stalls in a row, 300 ticks, end the trip.
            trip.stalls = toEnd > trip.lastDist - 4.0 ? trip.stalls + 1 : 0;
            trip.lastDist = toEnd;
            if (trip.stalls >= MAX_STALLS) {
                AlbeVo.LOGGER.info("Boat: {} lands, stuck on the way to {}",
                        citizen.getName().getString(), trip.mooring.toShortString());
                giveBack(level, citizen, trip, AFTER_FAILURE);
            }
        }
    }

    /** Moves the boat toward the point and turns it to face the way it is moving. */
    public static void steer(Boat boat, double x, double z) {
        double dx = x - boat.getX();
        double dz = z - boat.getZ();
        double d = Math.sqrt(dx * dx + dz * dz);
        if (d < 0.001) return;
        // Slows down near the point: 0.4 blocks away gives 0.2 a tick, while beyond 0.6 blocks it
        // is capped at 0.30.
        double speed = Math.min(ROW_SPEED, d * 0.5);
        Vec3 v = boat.getDeltaMovement();
        // Only horizontal speed is set; the current vertical speed is kept.
        boat.setDeltaMovement(dx / d * speed, v.y, dz / d * speed);
        // Minecraft yaw is 0 facing +z, so heading straight along +z gives atan2 = 90 and a yaw of
        // 0.
        float yaw = (float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0);
        boat.setYRot(yaw);
        boat.setYHeadRot(yaw);
    }

    private static void land(ServerLevel level, EntityCitizen citizen, Trip trip, Boat boat) {
        citizen.stopRiding();
        // The boat is left at the drop mooring, where maybeStart will later find it as a pickup.
        moor(boat, trip.mooring);
        citizen.teleportTo(trip.landing.getX() + 0.5, trip.landing.getY(), trip.landing.getZ() + 0.5);
        // finish clears the navigator's pause, so the walk onward is issued only after it.
        finish(level, citizen, trip, AFTER_TRIP);
        // Walk on to the original destination
        citizen.getNavigation().moveTo(trip.dest.getX() + 0.5, trip.dest.getY(), trip.dest.getZ() + 0.5, 1.0);
    }

    /** Puts the boat, at rest, in the berth of the mooring. */
    private static void moor(Boat boat, BlockPos mooring) {
        // Velocity is zeroed so the boat does not drift out of the berth.
        Vec3 berth = BuildingDock.berth(mooring);
        boat.setDeltaMovement(Vec3.ZERO);
        boat.moveTo(berth.x, berth.y, berth.z, boat.getYRot(), 0.0F);
    }

    private static void giveBack(ServerLevel level, EntityCitizen citizen, Trip trip, int rest) {
        // The citizen is moved only if he is still in a boat; during the walk stage only the trip
        // and rest are cleared.
        if (citizen.getVehicle() instanceof Boat boat) {
            citizen.stopRiding();
            // Put the citizen ashore and the boat at a free mooring, where there is one
            BlockPos shore = nearestShore(level, citizen.blockPosition());
            if (shore != null) citizen.teleportTo(shore.getX() + 0.5, shore.getY(), shore.getZ() + 0.5);
            // This trip is still in TRIPS here, so its own far mooring counts as claimed and is
            // passed over. With no free mooring in range, the boat stays where it is.
            BlockPos free = nearestFreeMooring(level, citizen, boat.blockPosition());
            if (free != null) moor(boat, free);
        }
        AlbeVo.LOGGER.info("Boat: {} goes on foot ({})", citizen.getName().getString(), trip.stage);
        // finish comes last, after every lookup that still needs the trip registered.
        finish(level, citizen, trip, rest);
    }

    /** Solid ground with clear air on it, out of the water. */
    @Nullable
    private static BlockPos nearestShore(ServerLevel level, BlockPos from) {
        // Each radius scans the whole box from -r to +r, with y within 2 of the start; the first
        // spot that qualifies in scan order is returned.
        for (int r = 1; r <= 8; r++) {
            for (BlockPos p : BlockPos.betweenClosed(from.offset(-r, -2, -r), from.offset(r, 2, r))) {
                // The spot needs solid ground below that is not water, and two blocks of clear,
                // dry space for the citizen.
                if (!level.getBlockState(p.below()).isSolid()) continue;
                if (level.getFluidState(p.below()).is(FluidTags.WATER)) continue;
                if (!level.getBlockState(p).getCollisionShape(level, p).isEmpty()) continue;
                if (!level.getBlockState(p.above()).getCollisionShape(level, p.above()).isEmpty()) continue;
                if (level.getFluidState(p).is(FluidTags.WATER)) continue;

                return p.immutable();
            }
        }
        // Nothing within 8 blocks qualifies; the citizen is then left where he dismounted.
        return null;
    }

    @Nullable
    private static BlockPos nearestFreeMooring(ServerLevel level, EntityCitizen citizen, BlockPos near) {
        IColony colony = citizen.getCitizenColonyHandler().getColony();
        if (colony == null) return null;

        BlockPos best = null;
        // Only moorings closer than 96 blocks, measured in 3D, are taken. The strict comparison
        // keeps the first mooring found when two are equally near.
        double bestDist = 96.0 * 96.0;
        for (IBuilding b : colony.getServerBuildingManager().getBuildings().values()) {
            if (!(b instanceof BuildingDock dock) || !dock.isBuilt()) continue;
            for (BlockPos m : dock.moorings()) {
                if (!level.isLoaded(m) || !BuildingDock.isWater(level, m)) continue;
                // Skips moorings holding a boat and moorings already targeted by a trip.
                if (BuildingDock.boatAt(level, m) != null || claimed(m)) continue;
                if (m.distSqr(near) < bestDist) {
                    best = m;
                    bestDist = m.distSqr(near);
                }
            }
        }
        return best;
    }

    private static void finish(ServerLevel level, EntityCitizen citizen, Trip trip, int rest) {
        TRIPS.remove(citizen.getUUID());
        // Every end of a trip sets a rest: AFTER_TRIP after landing, AFTER_FAILURE after a
        // failure.
        REST.put(citizen.getUUID(), level.getGameTime() + rest);
        // Undoes what hold and holdAgain set, so the citizen's AI and pathing resume at once.
        if (citizen.getNavigation() instanceof MinecoloniesAdvancedPathNavigate nav) nav.setPauseTicks(0);
        citizen.getCitizenAI().setCurrentDelay(0);
    }

    /** Pauses the citizen's AI and stops his current path. */
    private static void hold(EntityCitizen citizen) {
        // A 40-tick delay that holdAgain renews every tick of the trip.
        citizen.getCitizenAI().setCurrentDelay(40);
        citizen.getNavigation().stop();
    }

    private static void holdAgain(EntityCitizen citizen) {
        citizen.getCitizenAI().setCurrentDelay(40);
        if (citizen.getNavigation() instanceof MinecoloniesAdvancedPathNavigate nav) {
            nav.setPauseTicks(40);
            // While seated, any path the citizen's AI starts is stopped at once.
            if (citizen.isPassenger()) nav.stop();
        }
    }

    private static void walkTo(EntityCitizen citizen, BlockPos target) {
        if (citizen.getNavigation() instanceof MinecoloniesAdvancedPathNavigate nav) {
            // The pause is cleared for the moveTo call, then set again to 40 ticks; holdAgain
            // renews it on each later tick.
            nav.setPauseTicks(0);
            nav.moveTo(target.getX() + 0.5, target.getY(), target.getZ() + 0.5, 1.0);
            nav.setPauseTicks(40);
        }
    }
}
