/*
 * Moves MineColonies citizens between floors with Create elevators: every few ticks an idle
 * citizen's finished path is weighed against each colony elevator's route plan, and when a ride
 * wins the citizen walks to the start lobby (WALK), joins that elevator's queue (WAIT), and is
 * boarded and carried by the cabin (RIDE). All state lives in static maps keyed by citizen UUID or
 * elevator position and is driven only from onEntityTick on the server. The first waiting citizen
 * leads a Trip that calls the cabin and boards a small group, while the others wait behind it.
 * Measured waits and ride times feed LiftPace so later plans cost each shaft as it ran. A save tag
 * written at boarding lets recover set a rider down after a reload, and onServerStopped must clear
 * everything.
 */
package com.albevo.lift;

import com.albevo.AlbeVo;
import com.albevo.boat.BoatTravel;
import com.albevo.building.BuildingElevator;
import com.albevo.horse.HorseTravel;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.buildings.IBuilding;
import com.minecolonies.core.entity.citizen.EntityCitizen;
import com.minecolonies.core.entity.pathfinding.navigation.MinecoloniesAdvancedPathNavigate;
import com.minecolonies.core.entity.pathfinding.pathjobs.IDestinationPathJob;
import com.minecolonies.core.entity.pathfinding.pathresults.PathResult;
import com.simibubi.create.content.contraptions.AbstractContraptionEntity;
import com.simibubi.create.content.contraptions.elevator.ElevatorPulleyBlockEntity;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

import org.jetbrains.annotations.Nullable;

/**
 * Lets a colonist take a Create elevator to another floor when walking there does not work, or when the
 * ride is cheaper than the walk.
 */
public final class LiftTravel {
    /**
     * Key of the compound in the citizen's persistent data that exists only from boarding until
     * the ride ends; its presence with no live Ride triggers recover.
     */
    static final String TAG = "albevoLift";
    /** How often, in ticks, a citizen without a ride is checked for one. */
    static final int CHECK_INTERVAL = 10;
    /** How long a worker may keep going to the lobby before the lift stops trying. */
    static final int WALK_TIMEOUT = 2400;
    /** How long the walk to the lobby may make no progress before it is given up. */
    static final int WALK_STALL = 200;
    /** How often the cabin is called again while the leader waits or a rider rides. */
    static final int CALL_INTERVAL = 200;
    /** How long the leader waits for the cabin after calling it before it is left. */
    static final int CABIN_TIMEOUT = 800;
    /** How long a rider may wait in the queue for the cabin before it is let go. */
    static final int QUEUE_TIMEOUT = 2400;
    /** How long a ride may last before it is given up on. */
    static final int RIDE_TIMEOUT = 1800;
    /** How long a traveller rests from lifts after a ride or a blocked walk to the lobby. */
    static final int AFTER_RIDE = 100;
    /** How long a traveller is held after a failed ride before it may try again. */
    static final int AFTER_FAILURE = 1200;
    /** The most travellers boarding behind one call. */
    static final int GROUP = 4;
    /** How close to the lobby counts as arrived. */
    static final double ARRIVED_SQ = 1.5 * 1.5;
    /** How close to the lobby another waiting rider must stand to board with the leader. */
    static final double BOARD_RANGE_SQ = 5 * 5;

    /**
     * The stages run in order WALK, WAIT, RIDE; any stage can end early through giveBack.
     */
    enum Stage {
        /** Walking to the lobby the ride starts at. */
        WALK,
        /** Standing in the queue, waiting for the cabin. */
        WAIT,
        /** In the cabin. */
        RIDE
    }

    /** One citizen's ride. */
    static final class Ride {
        /**
         * Position of the elevator building, used both as the colony building lookup key and as
         * the key of the per-elevator maps.
         */
        final BlockPos elevator;
        /**
         * Floor numbers as listed by the elevator's reading, not indices into a plan's stop list.
         */
        final int from, to;
        /** Where the citizen was headed; it walks on there after the ride. */
        final BlockPos dest;
        /** {@code NoGravity} to put back once the trip is over. */
        final boolean noGravity;
        /**
         * Only stage() should change this, so that ticks is reset along with it.
         */
        Stage stage = Stage.WALK;
        /**
         * Ticks spent in the current stage; the stage timeouts and the wait and ride times given
         * to LiftPace are measured with it.
         */
        int ticks;
        /**
         * Ticks since the ride was created, never reset; tick gives up once it exceeds the sum of
         * the three stage timeouts, 2400 + 2400 + 1800 = 6600.
         */
        int total;
        /** Where the traveller last was and when, so a stalled walk can be noticed. */
        @Nullable
        BlockPos walkedTo;
        /**
         * Value of ticks when walkedTo was last set, so ticks - walkedAt is the time without
         * progress.
         */
        int walkedAt;
        /** The rider's offset from the cabin while riding. */
        double ox, oy, oz;

        Ride(BlockPos elevator, int from, int to, BlockPos dest, boolean noGravity) {
            this.elevator = elevator;
            this.from = from;
            this.to = to;
            this.dest = dest;
            this.noGravity = noGravity;
        }

        /**
         * Resetting ticks makes each stage's timeout start at zero; for example, the QUEUE_TIMEOUT
         * count starts when the lobby is reached, not when the walk began.
         */
        void stage(Stage s) {
            stage = s;
            ticks = 0;
        }
    }

    /** A call of the cabin, led by the first waiting citizen. */
    static final class Trip {
        /**
         * Once this citizen's Ride is gone, waitForCabin treats the trip as stale and drops it.
         */
        final UUID leader;
        final int from;
        /** Whether the leader's group is in the cabin. */
        boolean boarded;
        /**
         * Counted only by the leader while it has not boarded; it spaces the repeated calls and
         * triggers CABIN_TIMEOUT.
         */
        int ticks;

        Trip(UUID leader, int from) {
            this.leader = leader;
            this.from = from;
        }
    }

    /**
     * Presence of a citizen here is what busy reports and what makes onEntityTick route it into
     * tick.
     */
    private static final Map<UUID, Ride> RIDES = new HashMap<>();
    /**
     * One queue per elevator for all floors, kept in the order citizens reached their lobby;
     * firstWaiting prunes stale entries from its head.
     */
    private static final Map<BlockPos, LinkedHashSet<UUID>> QUEUES = new HashMap<>();
    /**
     * At most one call in flight per elevator; while it exists, no other waiting citizen starts a
     * call.
     */
    private static final Map<BlockPos, Trip> TRIPS = new HashMap<>();
    /**
     * Game time before which maybeStart ignores the citizen; finish and recover set it, and so
     * does a detected repeat.
     */
    private static final Map<UUID, Long> REST = new HashMap<>();
    /** How each shaft has been performing, so planning costs the cabin as it actually runs. */
    private static final Map<BlockPos, LiftPace> PACES = new HashMap<>();

    /**
     * Until a shaft has a measured ride or wait, planning uses LiftRoute.Pace.GUESS.
     */
    private static LiftRoute.Pace pace(BlockPos elevator) {
        LiftPace p = PACES.get(elevator);
        return p == null ? LiftRoute.Pace.GUESS : p.pace();
    }
    /** Lobbies a citizen could not walk to, with the game time until which they are skipped for it. */
    private static final Map<LobbyKey, Long> NO_WAY_LOBBIES = new HashMap<>();
    /**
     * Ticks for which a lobby the citizen failed to walk to is left out as a start lobby.
     */
    static final int LOBBY_NO_WAY = 2400;
    /**
     * A fourth start at the same lobby within REPEAT_WINDOW ticks is refused, and lifts are then
     * skipped for REPEAT_REST ticks.
     */
    static final int REPEAT_COUNT = 3;
    static final int REPEAT_WINDOW = 2400;
    static final int REPEAT_REST = 2400;

    /** A citizen's lobby on one floor of one elevator. */
    record LobbyKey(UUID citizen, BlockPos elevator, int floor) {}

    /** Whether this lobby is worth trying at all for this citizen. */
    private static boolean lobbyOpen(UUID citizen, BlockPos elevator, int floor, long now) {
        // An entry whose time has passed is removed here, so the map only shrinks when it is
        // looked up.
        LobbyKey key = new LobbyKey(citizen, elevator, floor);
        Long until = NO_WAY_LOBBIES.get(key);
        if (until != null && until <= now) {
            NO_WAY_LOBBIES.remove(key);
            return true;
        }
        return until == null;
    }

    /**
     * Only static members; never instantiated.
     */
    private LiftTravel() {
    }

    /** Whether Colony Lifts would drive the riders instead; looked up once. */
    @Nullable
    private static Boolean colonyLifts;

    /**
     * The answer is computed on the first call and kept; a null mod list counts as not loaded and
     * is kept as well.
     */
    public static boolean yieldsToColonyLifts() {
        if (colonyLifts == null) {
            colonyLifts = ModList.get() != null && ModList.get().isLoaded("colonylifts");
            if (colonyLifts) {
                AlbeVo.LOGGER.warn(
                        "Colony Lifts is installed: it drives citizens in elevators; the colony elevator's own riding is off.");
            }
        }
        return colonyLifts;
    }

    /** Whether a citizen is on a lift trip: walking to it, waiting or riding. */
    public static boolean busy(UUID citizen) {
        // True in all three stages, so other travel code can see the citizen is taken.
        return RIDES.containsKey(citizen);
    }

    /** Whether this citizen is inside a cabin right now. */
    public static boolean riding(UUID citizen) {
        Ride r = RIDES.get(citizen);
        return r != null && r.stage == Stage.RIDE;
    }

    /** How many citizens are on a trip with this elevator. */
    public static int waiting(BlockPos elevator) {
        // Counts rides in every stage, so walkers and riders are included along with those queued.
        int n = 0;
        for (Ride r : RIDES.values()) {
            n += r.elevator.equals(elevator) ? 1 : 0;
        }
        return n;
    }

    /**
     * Static maps outlive a server in the same process, so every map, including the lobby cache,
     * is emptied here.
     */
    public static void onServerStopped(ServerStoppedEvent event) {
        RIDES.clear();
        STARTS.clear();
        QUEUES.clear();
        TRIPS.clear();
        REST.clear();
        PACES.clear();
        NO_WAY_LOBBIES.clear();
        LobbyArea.clear();
    }

    /**
     * Runs for every entity each tick; anything that is not a citizen on a server level returns at
     * once, and so does everything while Colony Lifts is present.
     */
    public static void onEntityTick(EntityTickEvent.Post event) {
        if (!(event.getEntity() instanceof EntityCitizen citizen) || !(citizen.level() instanceof ServerLevel level)
            || yieldsToColonyLifts()) {
            return;
        }
        // A live ride wins over a leftover save tag, and a new ride is only looked for when
        // neither exists.
        try {
            Ride ride = RIDES.get(citizen.getUUID());
            if (ride != null) {
                tick(level, citizen, ride);
            } else if (citizen.getPersistentData().contains(TAG)) {
                // Saved mid-ride: set the citizen down at a lobby.
                recover(level, citizen);
            } else if ((citizen.tickCount + citizen.getId()) % CHECK_INTERVAL == 0 && citizen.isAlive()) {
                // Adding the entity id spreads the checks across ticks; for example, id 7 is
                // checked at tickCount 3, 13, 23 and so on.
                maybeStart(level, citizen);
            }
        } catch (RuntimeException e) {
            // Cut this one traveller loose instead.
            AlbeVo.LOGGER.error("Elevator ride failed for {}", citizen.getName().getString(), e);
            // If maybeStart threw before a Ride was stored, there is nothing to undo and only the
            // log entry remains.
            Ride ride = RIDES.get(citizen.getUUID());
            if (ride != null) {
                giveBack(level, citizen, ride, AFTER_FAILURE);
            }
        }
    }

    /** Checks whether the citizen's current path is better taken by elevator, and starts the ride if so. */
    private static void maybeStart(ServerLevel level, EntityCitizen citizen) {
        // Resting after a ride, a failure or a repeat blocks any new start until the stored game
        // time.
        Long rest = REST.get(citizen.getUUID());
        if (rest != null && rest > level.getGameTime()) {
            return;
        }
        // Citizens already on a horse, boat or other vehicle, or asleep, are left to that travel.
        if (citizen.isPassenger() || citizen.isSleeping() || HorseTravel.busy(citizen.getUUID())
            || BoatTravel.busy(citizen.getUUID())) {
            return;
        }
        if (!(citizen.getNavigation() instanceof MinecoloniesAdvancedPathNavigate nav)) {
            return;
        }
        PathResult result = nav.getPathResult();
        // Only a finished path with a destination is judged.
        if (result == null || !(result.getJob() instanceof IDestinationPathJob job)
            || job.getDestination() == null || result.isComputing()) {
            return;
        }
        BlockPos dest = job.getDestination();
        BlockPos at = citizen.blockPosition();
        // Height gaps under 3 blocks are never worth a lift; for example, standing at y 64 with a
        // target at y 66 gives 2 and returns.
        if (Math.abs(dest.getY() - at.getY()) < LiftRoute.MIN_CLIMB) {
            return;
        }
        // A path that reaches the destination is compared by its remaining walk.
        boolean reaches = result.isPathReachingDestination();
        // An infinite walk makes any workable ride beat it when the path does not arrive.
        double walk = reaches ? remainingWalk(result.getPath()) : Double.POSITIVE_INFINITY;
        // A path that stops short only counts if the height is what stops it.
        Node end = !reaches && result.getPath() != null ? result.getPath().getEndNode() : null;
        // If the path fell short for a reason other than height, a lift would not help, so nothing
        // is tried.
        if (end != null && !LiftRoute.heightStopsWalk(end.y, dest.getY())) {
            return;
        }
        IColony colony = citizen.getCitizenColonyHandler().getColony();
        if (colony == null) {
            return;
        }

        // A forced ride beats any optional one; otherwise the cheapest plan wins.
        boolean must = false;
        BuildingElevator best = null;
        LiftRoute.Plan bestPlan = null;
        List<Integer> bestFloors = null;
        // Every in-service elevator of the colony is planned and the best one kept; a forced plan
        // replaces any optional best on its first find and later forced plans only by lower cost.
        for (IBuilding b : colony.getServerBuildingManager().getBuildings().values()) {
            if (!(b instanceof BuildingElevator e) || !e.inService()) {
                continue;
            }
            long now = level.getGameTime();
            // Only floors the elevator opens at become stops, and stop k of the plan maps back to
            // floors.get(k).
            List<Integer> floors = e.reading().floors().stream().filter(e::opensAt).toList();
            List<LiftRoute.Stop> stops = new ArrayList<>(floors.size());
            for (int k : floors) {
                // LobbyArea.of is looked up per lobby, and leadsTo tells whether the lobby's area
                // joins the citizen's or the target's position.
                BlockPos lobby = e.positions().lobby(k);
                LobbyArea area = LobbyArea.of(level, lobby);
                stops.add(new LiftRoute.Stop(k, lobby.getX(), lobby.getY(), lobby.getZ(),
                        // A start lobby must lead to the citizen and not be marked unreachable for it.
                        area.leadsTo(at) && lobbyOpen(citizen.getUUID(), e.getPosition(), k, now),
                        area.leadsTo(dest)));
            }
            // The cabin's current floor, when known, gives the plan its starting height through
            // that floor's lobby y; otherwise null is passed.
            Integer cabinFloor = e.reading().cabinFloor();
            Integer cabinY = cabinFloor == null ? null
                    : e.positions().lobby(cabinFloor).getY();
            // A forced plan is asked for only when LiftRoute.mustRide says the height cannot be
            // walked, and may still come back null.
            LiftRoute.Plan plan = LiftRoute.mustRide(at.getY(), dest.getY())
                    ? LiftRoute.plan(stops, at.getX(), at.getY(), at.getZ(),
                            dest.getX(), dest.getY(), dest.getZ(), cabinY, true, pace(e.getPosition()))
                    : null;
            if (plan != null) {
                // With must false the cost test is skipped, which also avoids reading bestPlan
                // when only optional plans, or none, were seen so far.
                if (!must || plan.cost() < bestPlan.cost()) {
                    must = true;
                    best = e;
                    bestPlan = plan;
                    bestFloors = floors;
                }
                continue;
            }
            // Once a forced plan exists, optional plans are no longer considered.
            if (must) {
                continue;
            }
            plan = LiftRoute.plan(stops, at.getX(), at.getY(), at.getZ(),
                    dest.getX(), dest.getY(), dest.getZ(), cabinY, false, pace(e.getPosition()));
            // When the path stops short, the exit lobby must be nearer the destination than the path's end.
            if (end != null && plan != null && plan.to() >= 0 && plan.to() < stops.size()) {
                LiftRoute.Stop exit = stops.get(plan.to());
                if (!LiftRoute.exitNearer(exit.x(), exit.y(), exit.z(),
                        end.x, end.y, end.z, dest.getX(), dest.getY(), dest.getZ())) {
                    continue;
                }
            }
            // An optional plan counts only if it beats the remaining walk and is cheaper than the
            // best so far.
            if (LiftRoute.rideBeatsWalk(plan, walk)
                    && (bestPlan == null || plan.cost() < bestPlan.cost())) {
                best = e;
                bestPlan = plan;
                bestFloors = floors;
            }
        }
        if (best == null) {
            return;
        }
        // plan.from() is an index into the stops, turned back into a floor number through
        // bestFloors.
        int from = bestFloors.get(bestPlan.from());
        // repeating also records this start, so every ride that is started is counted toward the
        // limit.
        if (repeating(level, citizen, best.getPosition(), from)) {
            // Sent to the same lobby again and again: stop riding for a while.
            REST.put(citizen.getUUID(), level.getGameTime() + REPEAT_REST);
            AlbeVo.LOGGER.info("Lift: {} keeps coming back to {} at {}: walks for a while",
                    citizen.getName().getString(), LiftRoute.name(from), best.getPosition());
            return;
        }
        // dest is made immutable because it is kept for the whole trip and walked to after
        // arrival.
        Ride ride = new Ride(best.getPosition(), from, bestFloors.get(bestPlan.to()), dest.immutable(),
                citizen.isNoGravity());
        RIDES.put(citizen.getUUID(), ride);
        // Hold the AI off while the citizen walks to the lobby.
        hold(citizen);
        // The citizen's own gravity flag was saved in the Ride above, before boarding changes it.
        walkTo(citizen, best.positions().lobby(ride.from));
        AlbeVo.LOGGER.info("Lift: {} takes the elevator at {} from {} to {} (ride {} vs walk {}{})",
                citizen.getName().getString(), best.getPosition(),
                LiftRoute.name(ride.from), LiftRoute.name(ride.to),
                Math.round(bestPlan.cost()), walk, must ? ", must ride" : "");
    }

    /** The walking cost left on the path from its next node. */
    static double remainingWalk(@Nullable Path path) {
        // A missing path costs infinity, the same as a path that does not arrive.
        if (path == null) {
            return Double.POSITIVE_INFINITY;
        }
        // Only the node heights are passed on; LiftRoute.remainingWalkCost works out the cost from
        // the next node index onward.
        int[] ys = new int[path.getNodeCount()];
        for (int i = 0; i < ys.length; i++) {
            ys[i] = path.getNode(i).y;
        }
        return LiftRoute.remainingWalkCost(ys, path.getNextNodeIndex());
    }

    /** Where each citizen started a lift ride lately, as {@code {time, elevator * 31 + floor}}. */
    private static final Map<UUID, ArrayDeque<long[]>> STARTS = new HashMap<>();

    /** Whether this citizen keeps starting at the same lobby; the history is cleared when it does. */
    private static boolean repeating(ServerLevel level, EntityCitizen citizen, BlockPos elevator, int floor) {
        // Entries older than REPEAT_WINDOW are dropped first, so only recent starts count.
        long now = level.getGameTime();
        ArrayDeque<long[]> starts = STARTS.computeIfAbsent(citizen.getUUID(), k -> new ArrayDeque<>());
        starts.removeIf(e -> now - e[0] > REPEAT_WINDOW);
        // The elevator position and floor are packed into one long so a start can be matched with
        // a single comparison.
        long key = elevator.asLong() * 31 + floor;
        long same = starts.stream().filter(e -> e[1] == key).count();
        // With REPEAT_COUNT 3, three recent starts at this lobby make the fourth attempt return
        // true; the history is cleared, so counting begins afresh after the rest.
        if (same >= REPEAT_COUNT) {
            starts.clear();
            return true;
        }
        starts.add(new long[]{now, key});
        return false;
    }

    /**
     * Both counters advance before any check, so the timeouts compare against the current tick.
     */
    private static void tick(ServerLevel level, EntityCitizen citizen, Ride ride) {
        ride.ticks++;
        ride.total++;
        BuildingElevator elevator = elevator(citizen, ride);
        // Give up when the citizen or the elevator is gone, the trip took too long, or the elevator
        // went out of service before boarding.
        if (!citizen.isAlive() || elevator == null || ride.total > WALK_TIMEOUT + QUEUE_TIMEOUT + RIDE_TIMEOUT
            || (ride.stage != Stage.RIDE && !elevator.inService())) {
            // Leaving service only aborts walkers and those waiting; a rider already in the cabin
            // is carried on.
            giveBack(level, citizen, ride, AFTER_FAILURE);
            return;
        }
        // Keep the AI and the navigator paused during the trip.
        holdAgain(citizen);
        LiftPositions p = elevator.positions();
        switch (ride.stage) {
            case WALK -> walk(level, citizen, ride, p);
            case WAIT -> waitForCabin(level, citizen, ride, elevator, p);
            case RIDE -> rideOn(level, citizen, ride, elevator, p);
        }
    }

    /** Walks the citizen to the lobby of its start floor. */
    private static void walk(ServerLevel level, EntityCitizen citizen, Ride ride, LiftPositions p) {
        BlockPos lobby = p.lobby(ride.from);
        // ARRIVED_SQ compares squared distances, so arrival means within 1.5 blocks of the lobby's
        // bottom centre.
        if (citizen.distanceToSqr(Vec3.atBottomCenterOf(lobby)) <= ARRIVED_SQ) {
            citizen.getNavigation().stop();
            // Arrived: join the queue.
            ride.stage(Stage.WAIT);
            // Joining the queue after the stage change keeps firstWaiting, which needs Stage.WAIT,
            // from pruning this entry.
            QUEUES.computeIfAbsent(ride.elevator, k -> new LinkedHashSet<>()).add(citizen.getUUID());
            return;
        }
        // Progress means moving more than three blocks from the last mark.
        if (ride.walkedTo == null || ride.walkedTo.distSqr(citizen.blockPosition()) > 3 * 3) {
            ride.walkedTo = citizen.blockPosition();
            ride.walkedAt = ride.ticks;
        }
        if (ride.ticks > WALK_TIMEOUT || ride.ticks - ride.walkedAt > WALK_STALL) {
            // Only this lobby is marked; the citizen may still be planned from other lobbies, and
            // AFTER_RIDE keeps the rest short.
            NO_WAY_LOBBIES.put(new LobbyKey(citizen.getUUID(), ride.elevator, ride.from),
                    level.getGameTime() + LOBBY_NO_WAY);
            AlbeVo.LOGGER.info("Lift: {} cannot walk to lobby {} ({}) of the elevator at {}, stopped at {} after {} ticks",
                    citizen.getName().getString(), LiftRoute.name(ride.from), lobby.toShortString(),
                    ride.elevator, citizen.blockPosition().toShortString(), ride.ticks);
            giveBack(level, citizen, ride, AFTER_RIDE);
            return;
        }
        // Renew the walk now and then, and whenever the navigator has stopped.
        if (ride.ticks % 40 == 0 || citizen.getNavigation().isDone()) {
            walkTo(citizen, lobby);
        }
    }

    /**
     * Stands in the queue until the cabin arrives: the first of those waiting calls the elevator, and the
     * group boards when the cabin is at their lobby.
     */
    private static void waitForCabin(ServerLevel level, EntityCitizen citizen, Ride ride, BuildingElevator elevator,
            LiftPositions p) {
        // Waiting citizens stand still; the look target is the cabin centre for the start floor's
        // slab.
        citizen.getNavigation().stop();
        BlockPos lobby = p.lobby(ride.from);
        citizen.getLookControl().setLookAt(Vec3.atCenterOf(p.world(LiftLayout.cabinCentre(LiftPositions.slab(ride.from)))));

        Trip trip = TRIPS.get(ride.elevator);
        // A trip whose leader no longer rides is dropped, so the citizen checked here can lead a
        // new one.
        if (trip != null && !RIDES.containsKey(trip.leader)) {
            TRIPS.remove(ride.elevator);
            trip = null;
        }
        // No call in flight yet: the first one still waiting makes it.
        if (trip == null && firstWaiting(level, ride.elevator, citizen.getUUID())) {
            trip = new Trip(citizen.getUUID(), ride.from);
            TRIPS.put(ride.elevator, trip);
            press(citizen);
            LiftDriver.call(level, p.contact(ride.from));
        }
        // The timeout check comes after trip creation, so a citizen that just made a call can
        // still be let go in the same tick.
        if (ride.ticks > QUEUE_TIMEOUT) {
            giveBack(level, citizen, ride, AFTER_FAILURE);
            return;
        }
        // Only the leader watches for the cabin and boards; the others are moved by board or let
        // go by QUEUE_TIMEOUT.
        if (trip != null && trip.leader.equals(citizen.getUUID()) && !trip.boarded) {
            trip.ticks++;
            ElevatorPulleyBlockEntity pulley = elevator.pulley(level);
            AbstractContraptionEntity cabin = LiftDriver.cabin(pulley);
            // The cabin must exist and be at the start floor's contact before anyone boards.
            if (cabin != null && LiftDriver.isAt(level, pulley, p.contact(ride.from))) {
                board(level, citizen, ride, cabin, p, lobby);
                trip.boarded = true;
                // Once boarded, the same cabin is sent on to the destination floor.
                LiftDriver.call(level, p.contact(ride.to));
                return;
            }
            if (trip.ticks % CALL_INTERVAL == 0) {
                press(citizen);
                LiftDriver.call(level, p.contact(ride.from));
            }
            // Giving up removes the trip before giveBack so the next waiting citizen can lead a
            // new call.
            if (trip.ticks > CABIN_TIMEOUT) {
                // The cabin never came: give up the call.
                TRIPS.remove(ride.elevator);
                giveBack(level, citizen, ride, AFTER_FAILURE);
            }
        }
    }

    /** Whether {@code id} is the first citizen still waiting in this queue; stale entries are dropped. */
    private static boolean firstWaiting(ServerLevel level, BlockPos elevator, UUID id) {
        // A missing queue means nobody is waiting here, so there is no first.
        LinkedHashSet<UUID> queue = QUEUES.get(elevator);
        if (queue == null) {
            return false;
        }
        Iterator<UUID> it = queue.iterator();
        while (it.hasNext()) {
            UUID other = it.next();
            Ride r = RIDES.get(other);
            // An entry with no ride, a stage other than WAIT, or no loaded citizen is removed; the
            // loop stops at the first valid entry, so only the head is cleaned.
            if (r == null || r.stage != Stage.WAIT || !(level.getEntity(other) instanceof EntityCitizen)) {
                it.remove();
                continue;
            }
            return other.equals(id);
        }
        return false;
    }

    /** Boards the leader and others waiting for the same floors, one per rider spot in the cabin. */
    private static void board(ServerLevel level, EntityCitizen leader, Ride leaderRide, AbstractContraptionEntity cabin,
            LiftPositions p, BlockPos lobby) {
        // One rider per marked spot in the cabin.
        List<BlockPos> spots = new ArrayList<>();
        // Spots are local positions from the start floor's slab layout, turned into world
        // positions by LiftPositions.world.
        for (BlockPos local : LiftLayout.riderSpots(LiftPositions.slab(leaderRide.from))) {
            spots.add(p.world(local));
        }
        // The leader always takes the first spot, and others take the following spots in queue
        // order.
        List<EntityCitizen> group = new ArrayList<>();
        group.add(leader);
        // Up to GROUP travellers for this floor and this destination board together. The others wait.
        LinkedHashSet<UUID> queue = QUEUES.getOrDefault(leaderRide.elevator, new LinkedHashSet<>());
        for (UUID id : queue) {
            // The group is capped by both GROUP and the number of spots; for example, with 3 spots
            // at most 3 board even though GROUP is 4.
            if (group.size() >= Math.min(GROUP, spots.size())) {
                break;
            }
            Ride r = RIDES.get(id);
            // Only waiting citizens with the same start and end floors who are loaded and within 5
            // blocks of the lobby join the group.
            if (id.equals(leader.getUUID()) || r == null || r.stage != Stage.WAIT
                || r.from != leaderRide.from || r.to != leaderRide.to
                || !(level.getEntity(id) instanceof EntityCitizen other)
                || other.distanceToSqr(Vec3.atBottomCenterOf(lobby)) > BOARD_RANGE_SQ) {
                continue;
            }
            group.add(other);
        }
        for (int i = 0; i < group.size(); i++) {
            EntityCitizen c = group.get(i);
            Ride r = RIDES.get(c.getUUID());
            Vec3 spot = Vec3.atBottomCenterOf(spots.get(i));
            queue.remove(c.getUUID());
            // r.ticks still counts the wait here, because stage(RIDE) below resets it to zero.
            PACES.computeIfAbsent(leaderRide.elevator, k -> new LiftPace()).waited(r.ticks);
            // The offset from the cabin to the spot is stored so keepOn can keep the rider at that
            // place as the cabin moves.
            r.ox = spot.x - cabin.getX();
            r.oy = spot.y - cabin.getY();
            r.oz = spot.z - cabin.getZ();
            r.stage(Stage.RIDE);
            c.getNavigation().stop();
            // Gravity is turned off while the rider is moved by teleport; the saved flag puts it
            // back at the end.
            c.setNoGravity(true);
            keepOn(c, r, cabin);
            // The save tag is written at boarding, which is the only stage recover expects.
            remember(c, r, p);
        }
        AlbeVo.LOGGER.info("Lift: Elevator at {}: {} citizen(s) board on {} for {}",
                leaderRide.elevator, group.size(), LiftRoute.name(leaderRide.from),
                LiftRoute.name(leaderRide.to));
    }

    /** Keeps the rider in the cabin and steps them out when it reaches their floor. */
    private static void rideOn(ServerLevel level, EntityCitizen citizen, Ride ride, BuildingElevator elevator,
            LiftPositions p) {
        // A vanished cabin ends the ride at once, and giveBack sets the rider down at the nearer
        // lobby.
        ElevatorPulleyBlockEntity pulley = elevator.pulley(level);
        AbstractContraptionEntity cabin = LiftDriver.cabin(pulley);
        if (cabin == null) {
            giveBack(level, citizen, ride, AFTER_FAILURE);
            return;
        }
        // Move with the cabin.
        keepOn(citizen, ride, cabin);
        // Arrival is only accepted after at least CHECK_INTERVAL ticks of riding, so the first
        // ticks after boarding never count as arrival.
        if (ride.ticks >= CHECK_INTERVAL && LiftDriver.isAt(level, pulley, p.contact(ride.to))) {
            // The height between the two lobbies and the ride's ticks feed the shaft's measured
            // pace used by later plans.
            int height = Math.abs(p.lobby(ride.to).getY() - p.lobby(ride.from).getY());
            LiftPace measured = PACES.computeIfAbsent(ride.elevator, k -> new LiftPace());
            measured.rode(ride.ticks, height);
            AlbeVo.LOGGER.info("Lift: {} arrives on {} after {} ticks for {} blocks (now planned as {})",
                    citizen.getName().getString(), LiftRoute.name(ride.to), ride.ticks, height, measured.pace());
            // Gravity is restored before stepping off so the citizen stands normally at the lobby.
            citizen.setNoGravity(ride.noGravity);
            stepOff(citizen, p.lobby(ride.to));
            finish(level, citizen, ride, AFTER_RIDE);
            // Walk on to where the trip was headed.
            citizen.getNavigation().moveTo(ride.dest.getX() + 0.5, ride.dest.getY(), ride.dest.getZ() + 0.5, 1);
            return;
        }
        // The cabin is called to the destination again every CALL_INTERVAL ticks of riding.
        if (ride.ticks % CALL_INTERVAL == 0) {
            LiftDriver.call(level, p.contact(ride.to));
        }
        if (ride.ticks > RIDE_TIMEOUT) {
            giveBack(level, citizen, ride, AFTER_FAILURE);
        }
    }

    /** Pins the rider to its place in the cabin, wherever the cabin has come to. */
    private static void keepOn(EntityCitizen citizen, Ride ride, AbstractContraptionEntity cabin) {
        // Stopping the navigator and zeroing motion each tick keeps the citizen's own movement
        // from pulling it off its spot.
        citizen.getNavigation().stop();
        citizen.setDeltaMovement(Vec3.ZERO);
        // No fall damage from riding.
        citizen.fallDistance = 0;
        citizen.teleportTo(cabin.getX() + ride.ox, cabin.getY() + ride.oy, cabin.getZ() + ride.oz);
        // The citizen is registered as colliding with the cabin contraption every tick it is
        // pinned.
        cabin.registerColliding(citizen);
    }

    /** Ends a ride that is given up; a rider in the cabin is set down at the nearer lobby. */
    private static void giveBack(ServerLevel level, EntityCitizen citizen, Ride ride, int rest) {
        // Only riders had gravity turned off and are inside the cabin; walkers and those waiting
        // are just released where they stand.
        if (ride.stage == Stage.RIDE) {
            citizen.setNoGravity(ride.noGravity);
            BuildingElevator elevator = elevator(citizen, ride);
            if (elevator != null) {
                BlockPos a = elevator.positions().lobby(ride.from);
                BlockPos b = elevator.positions().lobby(ride.to);
                // On equal distances the start lobby is chosen.
                stepOff(citizen, citizen.distanceToSqr(Vec3.atBottomCenterOf(a))
                    <= citizen.distanceToSqr(Vec3.atBottomCenterOf(b)) ? a : b);
            }
        }
        AlbeVo.LOGGER.info("Lift: {} gives up the elevator at {} ({})",
                citizen.getName().getString(), ride.elevator, ride.stage);
        finish(level, citizen, ride, rest);
    }

    /**
     * Shared end of every ride: it drops the ride, its queue entry and its save tag, sets the rest
     * time and frees the AI.
     */
    private static void finish(ServerLevel level, EntityCitizen citizen, Ride ride, int rest) {
        RIDES.remove(citizen.getUUID());
        LinkedHashSet<UUID> queue = QUEUES.get(ride.elevator);
        if (queue != null) {
            queue.remove(citizen.getUUID());
        }
        // The trip stays while others still ride it, or while it has not boarded and its leader is still on it.
        Trip trip = TRIPS.get(ride.elevator);
        // The trip goes when its leader finishes before boarding, or once it has boarded and
        // nobody rides; for example, when a boarded leader steps off while a group member still
        // rides, the trip is kept.
        if (trip != null && ((trip.leader.equals(citizen.getUUID()) && !trip.boarded)
            || (trip.boarded && !anyRiding(ride.elevator)))) {
            TRIPS.remove(ride.elevator);
        }
        citizen.getPersistentData().remove(TAG);
        REST.put(citizen.getUUID(), level.getGameTime() + rest);
        release(citizen);
    }

    /** Whether anyone is still riding this elevator. */
    private static boolean anyRiding(BlockPos elevator) {
        for (Ride r : RIDES.values()) {
            if (r.elevator.equals(elevator) && r.stage == Stage.RIDE) {
                return true;
            }
        }
        return false;
    }

    /** A saved ride means the citizen was in the cabin: set it down at the nearer lobby. */
    private static void recover(ServerLevel level, EntityCitizen citizen) {
        // The tag is removed first so this runs only once even if stepping off goes wrong.
        CompoundTag tag = citizen.getPersistentData().getCompound(TAG);
        citizen.getPersistentData().remove(TAG);
        citizen.setNoGravity(tag.getBoolean("NoGravity"));
        // Lobby positions were stored as packed longs, so no elevator building is needed to set
        // the citizen down.
        BlockPos a = BlockPos.of(tag.getLong("From"));
        BlockPos b = BlockPos.of(tag.getLong("To"));
        stepOff(citizen, citizen.distanceToSqr(Vec3.atBottomCenterOf(a))
            <= citizen.distanceToSqr(Vec3.atBottomCenterOf(b)) ? a : b);
        // A short rest keeps maybeStart from planning a new ride straight away.
        REST.put(citizen.getUUID(), level.getGameTime() + AFTER_RIDE);
    }

    /** What has to be set right if the save ends mid-ride. */
    private static void remember(EntityCitizen citizen, Ride ride, LiftPositions p) {
        // Only what recover needs is stored: the saved gravity flag and the two lobby positions.
        CompoundTag tag = new CompoundTag();
        tag.putBoolean("NoGravity", ride.noGravity);
        tag.putLong("From", p.lobby(ride.from).asLong());
        tag.putLong("To", p.lobby(ride.to).asLong());
        citizen.getPersistentData().put(TAG, tag);
    }

    /**
     * Returns null if the citizen has no colony or the building at the saved position is no longer
     * an elevator.
     */
    @Nullable
    private static BuildingElevator elevator(EntityCitizen citizen, Ride ride) {
        IColony colony = citizen.getCitizenColonyHandler().getColony();
        return colony != null && colony.getServerBuildingManager().getBuilding(ride.elevator)
            instanceof BuildingElevator e ? e : null;
    }

    /**
     * Half a block is added so the citizen lands in the centre of the lobby block.
     */
    private static void stepOff(EntityCitizen citizen, BlockPos lobby) {
        citizen.teleportTo(lobby.getX() + 0.5, lobby.getY(), lobby.getZ() + 0.5);
        citizen.setDeltaMovement(Vec3.ZERO);
        // No fall damage from the ride.
        citizen.fallDistance = 0;
    }

    /** Swings the arm as if pressing the call button. */
    private static void press(EntityCitizen citizen) {
        // Only an animation; the actual call is made by LiftDriver.call.
        citizen.swing(InteractionHand.MAIN_HAND);
    }

    /** Delays the AI and stops the citizen where it is. */
    private static void hold(EntityCitizen citizen) {
        // Sets a 40-tick delay on the citizen AI, which holdAgain then renews on each tick of the
        // trip.
        citizen.getCitizenAI().setCurrentDelay(40);
        citizen.getNavigation().stop();
    }

    /** Keeps the AI delayed and the navigator paused during the trip. */
    private static void holdAgain(EntityCitizen citizen) {
        // Navigators other than MineColonies' are not paused, though the AI delay still applies.
        citizen.getCitizenAI().setCurrentDelay(40);
        if (citizen.getNavigation() instanceof MinecoloniesAdvancedPathNavigate nav) {
            nav.setPauseTicks(40);
        }
    }

    /** Lets the AI and the navigator run again. */
    private static void release(EntityCitizen citizen) {
        // Both the pause and the delay are set to zero, so the citizen's own AI resumes on its
        // next tick.
        if (citizen.getNavigation() instanceof MinecoloniesAdvancedPathNavigate nav) {
            nav.setPauseTicks(0);
        }
        citizen.getCitizenAI().setCurrentDelay(0);
    }

    private static void walkTo(EntityCitizen citizen, BlockPos target) {
        if (citizen.getNavigation() instanceof MinecoloniesAdvancedPathNavigate nav) {
            // Unpause long enough to set the new path.
            nav.setPauseTicks(0);
            // The target is the centre of the block, the same point walk measures arrival against.
            nav.moveTo(target.getX() + 0.5, target.getY(), target.getZ() + 0.5, 1);
            // Paused again right after the new path is set, as holdAgain keeps it for the rest of
            // the trip.
            nav.setPauseTicks(40);
        }
    }
}
