/*
 * Job 20, horse rides: a citizen headed far past two horse stations takes the horse tied at one,
 * rides it to a free post at the other, ties it there and walks on (HorseTravel). The citizen is
 * let onto the horse as AbstractCivilianEntityMixin lets him (HorseTravel.mayMount). Then the rules
 * of HorseRoute and of HorseHitch.
 */
package com.albevo.horse;

import static org.junit.jupiter.api.Assertions.*;

import com.albevo.TestHost;
import com.albevo.boat.BoatTravel;
import com.albevo.building.BuildingHorseStation;
import com.albevo.building.ModBuildingsCC;
import com.ldtteam.structurize.api.RotationMirror;
import com.minecolonies.api.colony.ICitizenData;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.core.entity.citizen.EntityCitizen;
import com.minecolonies.core.entity.other.cavalry.CavalryHorseEntity;
import com.minecolonies.core.entity.pathfinding.MNode;
import com.minecolonies.core.entity.pathfinding.navigation.MinecoloniesAdvancedPathNavigate;
import com.minecolonies.core.entity.pathfinding.pathjobs.PathJobMoveToLocation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.minecraft.world.entity.animal.horse.Horse;
import net.minecraft.world.entity.decoration.LeashFenceKnotEntity;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

/**
 * Citizen, horse and station helpers are public static so other tests can build riders and block
 * their paths the same way.
 */
public class HorseRideTest {
    private final ServerLevel level = TestHost.level();

    /**
     * A citizen as AbstractCivilianEntityMixin makes him: a cleared mount skips the civilian's refusal
     * and takes the plain entity riding (here done through reflection, as Java cannot call past it).
     */
    public static final class Rider extends EntityCitizen {
        /**
         * The entity type argument passed up is null.
         */
        public Rider(Level level) {
            super(null, level);
        }

        @Override
        public boolean startRiding(Entity entity, boolean force) {
            // Only a horse the citizen has been cleared for, or a boat he has been cleared to
            // board, takes the reflective path; any other entity gets EntityCitizen's own
            // handling.
            if ((entity instanceof AbstractHorse && HorseTravel.mayMount(getUUID(), entity))
                    || (entity instanceof Boat && BoatTravel.mayBoard(getUUID(), entity))) {
                try {
                    // Entity.vehicle and Entity.addPassenger are private, hence the reflective
                    // lookups and setAccessible.
                    Field vehicle = Entity.class.getDeclaredField("vehicle");
                    Method add = Entity.class.getDeclaredMethod("addPassenger", Entity.class);
                    vehicle.setAccessible(true);
                    add.setAccessible(true);
                    // vehicle is set before addPassenger because vanilla's addPassenger rejects a
                    // passenger whose vehicle is not that entity.
                    vehicle.set(this, entity);
                    add.invoke(entity, this);
                    // No canRide or force checks are made here; clearance was decided by mayMount
                    // or mayBoard above.
                    return true;
                } catch (ReflectiveOperationException e) {
                    // A missing field or method fails the test rather than silently falling back
                    // to the refusing path.
                    throw new IllegalStateException(e);
                }
            }
            return super.startRiding(entity, force);
        }
    }

    /** A citizen of the colony standing at {@code at}, as TestHost.citizen makes one, but a Rider. */
    public static Rider rider(IColony colony, net.minecraft.world.phys.Vec3 at) {
        // The data is registered with the colony first, then linked to the entity both ways before
        // the entity enters the world.
        ICitizenData data = colony.getCitizenManager().createAndRegisterCivilianData();
        Rider rider = new Rider(colony.getWorld());
        rider.setPos(at.x, at.y, at.z);
        rider.setCitizenData(data);
        data.setEntity(rider);
        colony.getWorld().addFreshEntity(rider);
        return rider;
    }

    /** Points the citizen's path at {@code dest}, a path the host's path finder cannot find (a river, say). */
    public static void noPathTo(EntityCitizen citizen, BlockPos dest) {
        ((MinecoloniesAdvancedPathNavigate) citizen.getNavigation()).setPathJob(
                new PathJobMoveToLocation(citizen.level(), citizen.blockPosition(), dest, citizen) {
                    // With the destination never counted as reached, the path job cannot succeed,
                    // so the citizen is left with a destination and no route.
                    @Override
                    protected boolean isAtDestination(MNode n) {
                        return false;
                    }
                }, dest, 1, false);
    }

    private BuildingHorseStation station(IColony colony, BlockPos pos) {
        BuildingHorseStation s = TestHost.building(colony, ModBuildingsCC.HORSE_STATION, pos, 1, RotationMirror.NONE);
        HorseStationLayout.blocks().forEach((l, st) -> {
            // The hut block is left as TestHost.building placed it; world maps each layout
            // position to its place in the level.
            if (!l.equals(HorseStationLayout.HUT)) level.setBlock(s.world(l), st, Block.UPDATE_ALL);
        });
        return s;
    }

    private Horse horse(BlockPos at) {
        // Tamed and saddled, the two states the rideable checks in the hitch test require; the
        // position is centred on the block.
        Horse h = new Horse(EntityType.HORSE, level);
        h.setTamed(true);
        h.equipSaddle(new ItemStack(Items.SADDLE), SoundSource.NEUTRAL);
        h.setPos(at.getX() + 0.5, at.getY(), at.getZ() + 0.5);
        level.addFreshEntity(h);
        return h;
    }

    @Test
    void citizenRidesAStationHorseToTheFarStationAndWalksOn() {
        IColony colony = TestHost.colony();
        BuildingHorseStation home = station(colony, colony.getCenter());
        // Sixty blocks apart, far enough for a ride to be planned.
        BuildingHorseStation far = station(colony, colony.getCenter().east(60));
        Horse horse = horse(home.stand(0));
        // The horse must be tied at a home post for the trip to pick it up.
        assertTrue(HorseHitch.tie(level, horse, home.posts().get(0)));

        // The rider starts one block east of the horse, close to it.
        Rider rider = rider(colony, horse.position().add(1, 0, 0));
        BlockPos dest = far.world(new BlockPos(20, 1, 3));
        // The failed path is what hands the trip over to HorseTravel.
        noPathTo(rider, dest);
        TestHost.tick(20);
        assertTrue(HorseTravel.busy(rider.getUUID()));
        // Only the horse chosen for the trip is cleared; a second horse at stand 1 is refused.
        assertTrue(HorseTravel.mayMount(rider.getUUID(), horse));
        assertFalse(HorseTravel.mayMount(rider.getUUID(), horse(home.stand(1))));
        // One more tick mounts the horse, and untying it leaves no knot at the home post.
        TestHost.tick(1);
        assertSame(horse, rider.getVehicle());
        assertNull(HorseHitch.knot(level, home.posts().get(0)));

        BlockPos stand = far.stand(4);
        // The horse is moved straight to the far station's stand 4 instead of being ridden there.
        horse.setPos(stand.getX() + 0.5, stand.getY(), stand.getZ() + 0.5);
        // On arrival, one tick is enough to dismount, tie the horse to post 4, end the trip and
        // point the path at the original destination again.
        TestHost.tick(1);
        assertFalse(HorseTravel.busy(rider.getUUID()));
        assertNull(rider.getVehicle());
        assertSame(horse, HorseHitch.tiedTo(level, far.posts().get(4)));
        assertEquals(dest, ((MinecoloniesAdvancedPathNavigate) rider.getNavigation()).getSafeDestination());
    }

    @Test
    void routeRidesOnlyLongTripsThatBeatTheWalk() {
        HorseRoute.Point origin = new HorseRoute.Point(0, 64, 0);
        HorseRoute.Point dest = new HorseRoute.Point(30, 64, 150);
        List<HorseRoute.Point> pickups = List.of(new HorseRoute.Point(0, 64, 100), new HorseRoute.Point(30, 66, 40));
        List<HorseRoute.Point> drops = List.of(new HorseRoute.Point(30, 64, 120), new HorseRoute.Point(30, 66, 140));
        // the second pickup to the second drop: 54 + 10 + 50 + 14 = 128, cheaper than any other pair
        HorseRoute.Plan plan = HorseRoute.plan(pickups, drops, origin, dest);
        // The plan names the pickup and drop by index, here the second of each, and its cost of
        // 128.
        assertEquals(new HorseRoute.Plan(1, 1, 128.0), plan);
        // A destination close to the origin gets no plan at all.
        assertNull(HorseRoute.plan(pickups, drops, origin, new HorseRoute.Point(0, 90, 39)));
        // a ride of 14 blocks is under MIN_RIDE
        assertNull(HorseRoute.plan(pickups.subList(0, 1), List.of(new HorseRoute.Point(10, 64, 110)), origin, dest));
        // For a plan of 128, a walk of 138 loses and 138.5 wins, so the walk must exceed the ride
        // by a margin between 10 and 10.5.
        assertFalse(HorseRoute.rideBeatsWalk(plan, 138));
        assertTrue(HorseRoute.rideBeatsWalk(plan, 138.5));
        // With no plan a ride never wins, however long the walk.
        assertFalse(HorseRoute.rideBeatsWalk(null, 1e9));
        // 140 is 60 + 80, the x and z distances added, with the height difference of 64 not
        // counted.
        assertEquals(140.0, HorseRoute.unknownWalk(origin, new HorseRoute.Point(60, 0, 80)), 1e-9);
    }

    @Test
    void hitchTiesToPostsSharesKnotsAndRidesOnlyReadyHorses() {
        BlockPos post = TestHost.colony().getCenter();
        // A vertical oak post from PackPosts serves as the hitching post.
        level.setBlock(post, PackPosts.oak(net.minecraft.core.Direction.Axis.Y), 3);
        Horse a = horse(post.north(2));
        Horse b = horse(post.south(2));
        assertTrue(HorseHitch.tie(level, a, post));
        // Two horses can share one post.
        assertTrue(HorseHitch.tie(level, b, post));
        LeashFenceKnotEntity knot = HorseHitch.knot(level, post);
        assertSame(knot, b.getLeashHolder());
        // Both leashes hang on a single knot rather than one knot per horse.
        assertEquals(1, level.getEntitiesOfClass(LeashFenceKnotEntity.class, new AABB(post)).size());
        HorseHitch.untie(level, a);
        // Untying one horse keeps the knot while another is still tied to it.
        assertTrue(knot.isAlive());
        assertSame(b, HorseHitch.tiedTo(level, post));
        HorseHitch.untie(level, b);
        // Untying the last horse removes the knot, after which the post has no horse.
        assertFalse(knot.isAlive());
        assertNull(HorseHitch.tiedTo(level, post));
        level.setBlock(post.east(), Blocks.STONE_BRICKS.defaultBlockState(), 3);
        // A non-post block is refused; a fence is accepted.
        assertFalse(HorseHitch.tie(level, a, post.east()));
        level.setBlock(post.east(), Blocks.SPRUCE_FENCE.defaultBlockState(), 3);
        assertTrue(HorseHitch.tie(level, a, post.east()));

        // Untying leaves a tamed, saddled adult horse rideable.
        assertTrue(HorseHitch.rideable(b));
        // Each horse below fails exactly one condition: baby, untamed, unsaddled, already carrying
        // a passenger, or a cavalry horse even when tamed and saddled.
        Horse baby = horse(post);
        baby.setBaby(true);
        Horse wild = horse(post);
        wild.setTamed(false);
        Horse bare = horse(post);
        bare.equipSaddle(ItemStack.EMPTY, SoundSource.NEUTRAL);
        Horse ridden = horse(post);
        horse(post).startRiding(ridden, true);
        CavalryHorseEntity cavalry = new CavalryHorseEntity(EntityType.HORSE, level);
        cavalry.setTamed(true);
        cavalry.equipSaddle(new ItemStack(Items.SADDLE), SoundSource.NEUTRAL);
        for (AbstractHorse h : List.of(baby, wild, bare, ridden, cavalry)) assertFalse(HorseHitch.rideable(h));
        // A null horse is not rideable rather than an error.
        assertFalse(HorseHitch.rideable(null));
    }
}
