/*
 * Runs horse rides for colony citizens on the server. A check, staggered per citizen on entity
 * ticks, reads the citizen's current path destination and collects rideable horses at station
 * posts and stable pens, along with free station posts. It then asks HorseRoute for the best
 * pickup and drop pair, and starts a ride only when riding beats walking. Each ride goes through
 * two stages, walking to the horse and then riding it to the drop stand, where the horse is tied
 * and the citizen walks on. Static maps keyed by citizen UUID hold active rides and rest
 * deadlines, and every exit goes through finish so the maps, tag and AI pause stay in step.
 */
package com.albevo.horse;

import com.albevo.AlbeVo;
import com.albevo.boat.BoatTravel;
import com.albevo.building.BuildingHorseStation;
import com.albevo.lift.LiftRoute;
import com.albevo.lift.LiftTravel;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.IColonyManager;
import com.minecolonies.api.colony.buildings.IBuilding;
import com.minecolonies.core.colony.buildings.workerbuildings.BuildingStable;
import com.minecolonies.core.colony.jobs.AbstractJobGuard;
import com.minecolonies.core.entity.citizen.EntityCitizen;
import com.minecolonies.core.entity.pathfinding.navigation.MinecoloniesAdvancedPathNavigate;
import com.minecolonies.core.entity.pathfinding.pathjobs.IDestinationPathJob;
import com.minecolonies.core.entity.pathfinding.pathresults.PathResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Tuple;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

import org.jetbrains.annotations.Nullable;

/**
 * 騎馬移動. A citizen headed to a far-off destination takes a horse
 * from a post at a colony horse station or from a stable, rides it
 * to a free post at a horse station, ties it there and walks on.
 *
 * A horse is only taken when the ride beats walking
 * (HorseRoute.rideBeatsWalk).
 */
public final class HorseTravel {
    
    /**
     * Idle citizens are checked when (tickCount + entity id) % 20 == 0, so each citizen is checked
     * once every 20 ticks on its own offset. rideOn also uses this value to pace its horse
     * re-pathing.
     */
    static final int CHECK_INTERVAL = 20;
    /**
     * Compared against ride.ticks, which is reset on mounting, so this limit applies to the walk
     * stage only.
     */
    static final int WALK_TIMEOUT = 900;    // give up walking after 45s
    static final int STALL_CHECK = 100;    // while riding: are we getting closer?
    static final int MAX_STALLS = 3;    // 3 stalls in a row -> blocked
    /**
     * Rest values are added to the game time and stored in REST as an absolute tick until which
     * maybeStart does nothing.
     */
    static final int AFTER_RIDE = 200;    // after arriving, stay on foot for a while
    static final int AFTER_FAILURE = 1200;    // after a failed ride, don't seek for a while
    /**
     * Compared with squared distances so no square root is needed: 2.5 blocks gives 6.25.
     */
    static final double MOUNT_RANGE_SQ = 2.5 * 2.5;
    static final double ARRIVED_SQ = 2.5 * 2.5;    // squared distance to the stand that counts as arrived
    static final double RIDE_SPEED = 2.6;    // horses gallop
    /**
     * Boolean key in the citizen's persistent data: set on mounting and removed in finish.
     */
    static final String TAG = "albevoHorseRide";
    
    enum Stage {
        WALK, RIDE
    }
    
    /**
     * Mutable state of one citizen's ride. ticks restarts at 0 when the stage changes and paces
     * the timeouts and checks, while total counts every tick of the ride.
     */
    static final class Ride {
        final UUID horse;
        final BlockPos post;    // the post the horse is tied to at the end of the ride
        final BlockPos stand;    // where the horse is ridden to, at that post
        final BlockPos dest;    // the citizen's destination
        Stage stage = Stage.WALK;
        int ticks;
        int total;
        /**
         * Starting at MAX_VALUE means the first stall check always counts as progress: MAX_VALUE -
         * 4.0 rounds to MAX_VALUE, and no finite distance exceeds it.
         */
        double lastDist = Double.MAX_VALUE;    // squared distance to the stand at the last stall check
        int stalls;
        
        Ride(UUID horse, BlockPos post, BlockPos stand, BlockPos dest) {
            this.horse = horse;
            this.post = post;
            this.stand = stand;
            this.dest = dest;
        }
    }
    
    /**
     * At most one ride per citizen. Which horses and posts are in use is derived by scanning these
     * values, so an entry's horse and post stay reserved until finish removes it.
     */
    private static final Map<UUID, Ride> RIDES = new HashMap<>();
    /**
     * Entries are overwritten by each finish and are cleared only when the server stops.
     */
    private static final Map<UUID, Long> REST = new HashMap<>();
    
    private HorseTravel() {
    }
    
    /** Whether the citizen has a horse ride under way. */
    public static boolean busy(UUID citizen) {
        return RIDES.containsKey(citizen);
    }
    
    /** Whether the citizen may mount this horse: only the one its ride took. */
    public static boolean mayMount(UUID citizen, Entity horse) {
        Ride r = RIDES.get(citizen);
        // False for citizens without a ride, so they may mount no horse through this check.
        return r != null && r.horse.equals(horse.getUUID());
    }

    public static void onServerStopping(ServerStoppingEvent event) {
        // Get riding citizens off their horses before the save.
        for (ServerLevel level : event.getServer().getAllLevels()) {
            // RIDES does not record levels, so every level is asked for every riding citizen;
            // getEntity finds the citizen only in the level it is in.
            for (UUID id : new ArrayList<>(RIDES.keySet())) {
                if (level.getEntity(id) instanceof EntityCitizen c && c.isPassenger()) {
                    c.stopRiding();
                }
            }
        }

        // Rides are kept only in memory, so both maps start empty on the next run.
        RIDES.clear();
        REST.clear();
    }
    
    public static void onEntityTick(EntityTickEvent.Post event) {
        // Only citizens in a server level take part; other entities and client-side copies are
        // ignored.
        if (!(event.getEntity() instanceof EntityCitizen citizen) || !(citizen.level() instanceof ServerLevel level)) {
            return;
        }
        try {
            Ride ride = RIDES.get(citizen.getUUID());
            if (ride != null) {
                tick(level, citizen, ride);
            } else if (citizen.getVehicle() instanceof AbstractHorse) {
                // on a horse without a ride: get off
                citizen.stopRiding();
            } else if ((citizen.tickCount + citizen.getId()) % CHECK_INTERVAL == 0
                    && citizen.isAlive()) {
                // A new ride is sought only when there is no ride, no horse under the citizen, and
                // it is this citizen's staggered check tick.
                maybeStart(level, citizen);
            }
        } catch (RuntimeException e) {
            // Any runtime error is logged, and a ride under way is ended with the failure rest.
            // This way a repeating error ends the ride rather than keeping the citizen held every
            // tick.
            AlbeVo.LOGGER.error("Horse ride failed for {}", citizen.getName().getString(), e);
            Ride ride = RIDES.get(citizen.getUUID());
            if (ride != null) {
                giveBack(level, citizen, ride, AFTER_FAILURE);
            }
        }
    }
    
    /** A horse to take and where the rider meets it. */
    private record Pickup(AbstractHorse horse, BlockPos at) {}
    
    /** A free post to tie the horse to and its stand. */
    private record Drop(BlockPos post, BlockPos stand) {}
    
    private static void maybeStart(ServerLevel level, EntityCitizen citizen) {
        Long rest = REST.get(citizen.getUUID());
        // && binds tighter than ||, so the rest deadline blocks only while it is still in the
        // future. The nav pattern is bound only when every earlier check fails.
        if (rest != null && rest > level.getGameTime()
                || citizen.isPassenger() || citizen.isSleeping() || citizen.isBaby()
                || LiftTravel.busy(citizen.getUUID()) || BoatTravel.busy(citizen.getUUID())
                || !(citizen.getNavigation() instanceof MinecoloniesAdvancedPathNavigate nav)) {
            return;
        }
        // Guards and citizens without data stay on foot.
        if (citizen.getCitizenData() == null || citizen.getCitizenData().getJob() instanceof AbstractJobGuard) {
            return;
        }
        // Only finished destination path jobs are used. A job still computing, or one without a
        // destination, gives no target to compare a ride against.
        PathResult result = nav.getPathResult();
        if (result == null || !(result.getJob() instanceof IDestinationPathJob job)
                || job.getDestination() == null || result.isComputing()) {
            return;
        }
        BlockPos dest = job.getDestination();
        BlockPos at = citizen.blockPosition();
        HorseRoute.Point origin = new HorseRoute.Point(at.getX(), at.getY(), at.getZ());
        HorseRoute.Point target = new HorseRoute.Point(dest.getX(), dest.getY(), dest.getZ());
        // Rides are not considered when HorseRoute.flat reports under 40 between the citizen and
        // its destination.
        if (HorseRoute.flat(origin, target) < HorseRoute.MIN_TRIP) {
            return;    // too close to be worth a ride
        }
        IColony colony = citizen.getCitizenColonyHandler().getColony();
        if (colony == null) {
            return;
        }
        List<Pickup> pickups = new ArrayList<>();
        List<Drop> drops = new ArrayList<>();
        // Snapshots of horses and posts already reserved by other rides, so two rides never share
        // a horse or a drop post.
        Set<UUID> taken = takenHorses();
        Set<BlockPos> claimed = claimedPosts();
        for (IBuilding b : colony.getServerBuildingManager().getBuildings().values()) {
            if (b instanceof BuildingHorseStation s && s.isBuilt()) {
                List<BlockPos> posts = s.posts();
                for (int i = 0; i < posts.size(); i++) {
                    BlockPos post = posts.get(i);
                    if (!level.isLoaded(post)) {
                        continue;
                    }
                    // An empty post is a drop unless another ride will tie there, and a tied,
                    // rideable, unreserved horse is a pickup. Index i pairs each post with
                    // stand(i).
                    AbstractHorse tied = HorseHitch.tiedTo(level, post);
                    if (tied == null) {
                        if (!claimed.contains(post)) {
                            drops.add(new Drop(post, s.stand(i)));
                        }
                    } else if (HorseHitch.rideable(tied) && !taken.contains(tied.getUUID())) {
                        pickups.add(new Pickup(tied, s.stand(i)));
                    }
                }
            } else if (b instanceof BuildingStable stable && stable.isBuilt()
                    && level.isLoaded(stable.getPosition())) {
                // Stable horses stand loose in the pen; search between its
                // corners, widened by two blocks.
                Tuple<BlockPos, BlockPos> corners = stable.getCorners();
                // Corners are block positions, so 1 is added to the far corner to include that
                // whole block before the box is widened by 2.
                AABB box = new AABB(Vec3.atLowerCornerOf(corners.getA()),
                        Vec3.atLowerCornerOf(corners.getB()).add(1, 1, 1)).inflate(2);
                // Only horses carrying the stable marker key and held by no leash are candidates.
                for (AbstractHorse h : level.getEntitiesOfClass(AbstractHorse.class, box,
                        h -> HorseHitch.rideable(h) && h.getLeashHolder() == null
                                && h.getPersistentData().contains("albevoStable"))) {
                    if (!taken.contains(h.getUUID())) {
                        // Loose stable horses are met where they currently stand rather than at a
                        // stand.
                        pickups.add(new Pickup(h, h.blockPosition()));
                    }
                }
            }
        }
        // A ride needs both a horse to take and a post to leave it at.
        if (pickups.isEmpty() || drops.isEmpty()) {
            return;
        }
        // from and to keep the order of pickups and drops, so plan.from() and plan.to() index
        // straight back into those lists.
        List<HorseRoute.Point> from = pickups.stream()
                .map(p -> new HorseRoute.Point(p.at().getX(), p.at().getY(), p.at().getZ()))
                .toList();
        List<HorseRoute.Point> to = drops.stream()
                .map(d -> new HorseRoute.Point(d.stand().getX(), d.stand().getY(), d.stand().getZ()))
                .toList();
        HorseRoute.Plan plan = HorseRoute.plan(from, to, origin, target);
        // When the current path reaches the destination, the walking cost left on it is used.
        // Otherwise HorseRoute estimates the walk from origin and target.
        double walk = result.isPathReachingDestination()
                ? remainingWalk(result.getPath()) : HorseRoute.unknownWalk(origin, target);
        if (!HorseRoute.rideBeatsWalk(plan, walk)) {
            return;    // walking is not slower
        }
        Pickup p = pickups.get(plan.from());
        Drop d = drops.get(plan.to());
        // immutable() gives the ride a fixed copy of the destination.
        Ride ride = new Ride(p.horse().getUUID(), d.post(), d.stand(), dest.immutable());
        RIDES.put(citizen.getUUID(), ride);
        // hold stops the path to the destination first, and walkTo then paths to the horse's
        // current block.
        hold(citizen);
        walkTo(citizen, p.horse().blockPosition());
        AlbeVo.LOGGER.info("Horse: {} takes a horse at {} to the post at {} for {} (ride {} vs walk {})",
                citizen.getName().getString(), p.at().toShortString(), d.post().toShortString(), dest.toShortString(),
                Math.round(plan.cost()), Math.round(walk));
    }
    
    /** Walking cost left on the current path; infinite without a path. */
    private static double remainingWalk(@Nullable Path path) {
        if (path == null) {
            return Double.POSITIVE_INFINITY;
        }
        // Only node heights are passed on, with the next node index marking where the remaining
        // walk starts.
        int[] ys = new int[path.getNodeCount()];
        for (int i = 0; i < ys.length; i++) {
            ys[i] = path.getNode(i).y;
        }
        return LiftRoute.remainingWalkCost(ys, path.getNextNodeIndex());
    }
    
    private static Set<UUID> takenHorses() {
        Set<UUID> s = new HashSet<>();
        RIDES.values().forEach(r -> s.add(r.horse));
        return s;
    }
    
    private static Set<BlockPos> claimedPosts() {
        Set<BlockPos> s = new HashSet<>();
        RIDES.values().forEach(r -> s.add(r.post));
        return s;
    }
    
    private static void tick(ServerLevel level, EntityCitizen citizen, Ride ride) {
        // ticks paces the current stage, while total keeps counting across both stages.
        ride.ticks++;
        ride.total++;
        Entity e = level.getEntity(ride.horse);
        // A horse that is dead, or not found in this level, ends the ride the same way as a dead
        // citizen.
        AbstractHorse horse = e instanceof AbstractHorse h && h.isAlive() ? h : null;
        if (!citizen.isAlive() || horse == null) {
            giveBack(level, citizen, ride, AFTER_FAILURE);
            return;
        }
        // Renew the hold every tick.
        holdAgain(citizen);
        switch (ride.stage) {
            case WALK -> walk(level, citizen, ride, horse);
            case RIDE -> rideOn(level, citizen, ride, horse);
        }
    }
    
    private static void walk(ServerLevel level, EntityCitizen citizen, Ride ride, AbstractHorse horse) {
        if (!HorseHitch.rideable(horse)) {
            giveBack(level, citizen, ride, AFTER_FAILURE);
            return;
        }
        // Within 2.5 blocks the horse is untied before mounting so it can leave the post, and the
        // citizen's own path is stopped.
        if (citizen.distanceToSqr(horse) <= MOUNT_RANGE_SQ) {
            HorseHitch.untie(level, horse);
            citizen.getNavigation().stop();
            // Mounting is forced. If it still fails, the horse is given back and the citizen rests
            // for the failure time.
            if (!citizen.startRiding(horse, true)) {
                giveBack(level, citizen, ride, AFTER_FAILURE);
                return;
            }
            ride.stage = Stage.RIDE;
            // ticks and lastDist are reset so the stall checks in rideOn count from the moment of
            // mounting.
            ride.ticks = 0;
            ride.lastDist = Double.MAX_VALUE;
            // marks the citizen as riding; removed in finish()
            citizen.getPersistentData().putBoolean(TAG, true);
            // The horse's own navigation carries both of them, aiming at the centre of the stand
            // block at gallop speed.
            horse.getNavigation().moveTo(ride.stand.getX() + 0.5, ride.stand.getY(), ride.stand.getZ() + 0.5, RIDE_SPEED);
            return;
        }
        // Before the timeout, the path to the horse is renewed every 40 ticks, or sooner once
        // navigation is done, since a loose horse may wander.
        if (ride.ticks > WALK_TIMEOUT) {
            giveBack(level, citizen, ride, AFTER_FAILURE);
        } else if (ride.ticks % 40 == 0 || citizen.getNavigation().isDone()) {
            walkTo(citizen, horse.blockPosition());
        }
    }
    
    private static void rideOn(ServerLevel level, EntityCitizen citizen, Ride ride, AbstractHorse horse) {
        // If anything else has dismounted the citizen, or seated it elsewhere, the ride ends as a
        // failure.
        if (citizen.getVehicle() != horse) {
            giveBack(level, citizen, ride, AFTER_FAILURE);
            return;
        }
        // Measured to the bottom centre of the stand block and compared squared, so arrival means
        // within 2.5 blocks.
        double dist = horse.distanceToSqr(Vec3.atBottomCenterOf(ride.stand));
        if (dist <= ARRIVED_SQ) {
            arrive(level, citizen, ride, horse);
            return;
        }
        // A horse path that has ended or got stuck short of the stand is issued again, at most
        // once per check interval.
        if (ride.ticks % CHECK_INTERVAL == 0 && (horse.getNavigation().isDone() || horse.getNavigation().isStuck())) {
            horse.getNavigation().moveTo(ride.stand.getX() + 0.5, ride.stand.getY(), ride.stand.getZ() + 0.5, RIDE_SPEED);
        }
        if (ride.ticks % STALL_CHECK == 0) {
            // Squared distance must drop by more than 4 per 100 ticks. For example, 400 then 397
            // counts a stall, while 400 then 390 resets the count. Three stalls in a row end the
            // ride.
            if (dist > ride.lastDist - 4.0) {
                ride.stalls++;
            } else {
                ride.stalls = 0;
            }
            ride.lastDist = dist;
            if (ride.stalls >= MAX_STALLS) {
                AlbeVo.LOGGER.info("Horse: {} gets off, the way to {} is blocked",
                        citizen.getName().getString(), ride.post.toShortString());
                giveBack(level, citizen, ride, AFTER_FAILURE);
            }
        }
    }
    
    private static void arrive(ServerLevel level, EntityCitizen citizen, Ride ride, AbstractHorse horse) {
        // The citizen dismounts and the horse stops before tying, so the horse is tied where it
        // stands.
        citizen.stopRiding();
        horse.getNavigation().stop();
        if (!HorseHitch.tie(level, horse, ride.post)) {
            tieNearby(level, horse, ride);    // the post was taken meanwhile
        }
        // finish lifts the pause before the new path to the destination is set, so the citizen can
        // follow it.
        finish(level, citizen, ride, AFTER_RIDE);
        citizen.getNavigation().moveTo(ride.dest.getX() + 0.5, ride.dest.getY(), ride.dest.getZ() + 0.5, 1.0);
    }
    
    private static void giveBack(ServerLevel level, EntityCitizen citizen, Ride ride, int rest) {
        // Only a horse still carrying the citizen is stopped and tied nearby. During the walk
        // stage the horse is left where it is.
        if (citizen.getVehicle() instanceof AbstractHorse horse) {
            citizen.stopRiding();
            horse.getNavigation().stop();
            tieNearby(level, horse, ride);
        }
        AlbeVo.LOGGER.info("Horse: {} goes on foot ({})", citizen.getName().getString(), ride.stage);
        finish(level, citizen, ride, rest);
    }
    
    /** Ties the horse to the first free post within 24 blocks at a station of the colony it stands in. */
    private static void tieNearby(ServerLevel level, AbstractHorse horse, Ride ride) {
        Set<BlockPos> claimed = claimedPosts();
        // The ride's own post stays eligible, since the ride about to end is the one holding that
        // claim.
        claimed.remove(ride.post);
        for (BuildingHorseStation s : stationsNear(level, horse)) {
            for (BlockPos post : s.posts()) {
                if (!claimed.contains(post) && HorseHitch.tiedTo(level, post) == null
                        && post.distSqr(horse.blockPosition()) <= 24 * 24 && HorseHitch.tie(level, horse, post)) {
                    return;
                }
            }
        }
    }
    
    private static List<BuildingHorseStation> stationsNear(ServerLevel level, AbstractHorse horse) {
        // The colony is looked up from the horse's position, not from the citizen's colony.
        IColony colony = IColonyManager.getInstance().getColonyByPosFromWorld(level, horse.blockPosition());
        List<BuildingHorseStation> out = new ArrayList<>();
        if (colony != null) {
            for (IBuilding b : colony.getServerBuildingManager().getBuildings().values()) {
                if (b instanceof BuildingHorseStation s && s.isBuilt()) {
                    out.add(s);
                }
            }
        }
        return out;
    }
    
    private static void finish(ServerLevel level, EntityCitizen citizen, Ride ride, int rest) {
        // Removing the ride first releases its horse and post for other citizens' snapshots before
        // the pause is lifted.
        RIDES.remove(citizen.getUUID());
        citizen.getPersistentData().remove(TAG);
        REST.put(citizen.getUUID(), level.getGameTime() + rest);
        release(citizen);
    }
    
    // Keeps the citizen's AI and navigation paused during a ride;
    // holdAgain() renews the delay every tick, release() lifts it.
    private static void hold(EntityCitizen citizen) {
        // Sets a 40-tick delay, which holdAgain renews every tick, so the hold lapses on its own
        // about 40 ticks after renewals stop.
        citizen.getCitizenAI().setCurrentDelay(40);
        citizen.getNavigation().stop();
    }
    
    private static void holdAgain(EntityCitizen citizen) {
        citizen.getCitizenAI().setCurrentDelay(40);
        if (citizen.getNavigation() instanceof MinecoloniesAdvancedPathNavigate nav) {
            // The 40-tick navigation pause is renewed, and while mounted any citizen path is
            // stopped so only the horse's navigation moves them.
            nav.setPauseTicks(40);
            if (citizen.isPassenger()) {
                nav.stop();
            }
        }
    }
    
    private static void release(EntityCitizen citizen) {
        if (citizen.getNavigation() instanceof MinecoloniesAdvancedPathNavigate nav) {
            nav.setPauseTicks(0);
        }
        citizen.getCitizenAI().setCurrentDelay(0);
    }
    
    private static void walkTo(EntityCitizen citizen, BlockPos target) {
        if (citizen.getNavigation() instanceof MinecoloniesAdvancedPathNavigate nav) {
            // The pause is lifted just for moveTo and set back to 40 right after the new path is
            // given.
            nav.setPauseTicks(0);
            nav.moveTo(target.getX() + 0.5, target.getY(), target.getZ() + 0.5, 1.0);
            nav.setPauseTicks(40);
        }
    }
}
