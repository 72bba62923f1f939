/*
 * Job 19, the elevator: the hut's step drives the pulley and readies a cabin, answers hall buttons,
 * and the window's up button orders a floor through ElevatorFloorPayload; a citizen rides the cabin
 * (LiftTravel), and a waiter who gives up leaves the leader's call standing; the shaft is kept from
 * paths (LiftShafts). Then the rules: route pricing and learned
 * pace, positions under every rotation, and the driver's problems.
 */
package com.albevo.lift;

import static org.junit.jupiter.api.Assertions.*;

import com.albevo.TestHost;
import com.albevo.building.*;
import com.albevo.client.WindowElevator;
import com.ldtteam.structurize.api.RotationMirror;
import com.ldtteam.structurize.storage.StructurePackMeta;
import com.ldtteam.structurize.storage.StructurePacks;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.core.colony.ColonyPermissions;
import com.minecolonies.core.entity.citizen.EntityCitizen;
import com.minecolonies.core.entity.pathfinding.MNode;
import com.minecolonies.core.entity.pathfinding.navigation.MinecoloniesAdvancedPathNavigate;
import com.minecolonies.core.entity.pathfinding.pathjobs.PathJobMoveToLocation;
import com.simibubi.create.AllBlocks;
import com.simibubi.create.content.contraptions.AbstractContraptionEntity;
import com.simibubi.create.content.contraptions.elevator.*;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.*;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;

/**
 * Each test builds its own colony and hut in the one level that TestHost provides, so the
 * positions a test uses depend only on the colony centre and the rotation it picks.
 */
class ElevatorTest {
    private final ServerLevel level = TestHost.level();

    /** A built elevator hut with the base layout placed as its blueprint would place it. */
    private BuildingElevator lift(IColony colony, RotationMirror rm) {
        // The hut is created at level 1 at the colony centre with the rotation and mirror under
        // test. The layout blocks placed next must use the same rotation so that the world
        // positions match.
        BuildingElevator lift = TestHost.building(colony, ModBuildingsCC.ELEVATOR, colony.getCenter(), 1, rm);
        LiftLayout.base().forEach((l, s) -> {
            // Each block state is rotated with the same RotationMirror, so blocks that face a
            // direction line up with the rotated shaft. The HUT entry is skipped because
            // p.world(HUT) is the hut's own position, as the rotation test checks, and the
            // building already stands there.
            if (!l.equals(LiftLayout.HUT)) level.setBlock(lift.positions().world(l), rm.applyToBlockState(s), Block.UPDATE_ALL);
        });
        return lift;
    }

    /** Plays Create's part: assembles the cabin the hut readied, standing at floor 0, column active. */
    private AbstractContraptionEntity assemble(BuildingElevator lift) {
        LiftPositions p = lift.positions();
        ElevatorContraption contraption = new ElevatorContraption();
        // The cabin entity is built here rather than by Create's assembly, so arrived is set
        // directly on the contraption.
        contraption.arrived = true;
        AbstractContraptionEntity cabin = new AbstractContraptionEntity(level, contraption);
        BlockPos c0 = p.contact(0);
        // The cabin is centred on the block in x and z and stands at the height of the floor 0
        // contact.
        cabin.setPos(c0.getX() + 0.5, c0.getY(), c0.getZ() + 0.5);
        level.addFreshEntity(cabin);
        // Handing the entity to the pulley ties it to this hut's shaft, and the column of the
        // floor 0 contact is then switched on.
        lift.pulley(level).assemble(cabin);
        ElevatorColumn.getOrCreate(level, ElevatorContactBlock.getColumnCoords(level, c0)).setActive(true);
        return cabin;
    }

    /** The pulley turned, the cabin assembled at floor 0 and the lift in service. */
    private AbstractContraptionEntity running(BuildingElevator lift) {
        ((ElevatorPulleyBlockEntity) level.getBlockEntity(lift.positions().pulley(1))).setSpeed(-16);
        // The 20 ticks give the hut's step time to see the turning pulley and ready a cabin. The
        // first test shows that state: assembleNextTick is set and casing stands at the cabin
        // centre. Only then is the cabin assembled.
        TestHost.tick(20);
        AbstractContraptionEntity cabin = assemble(lift);
        // The second wait lets the hut take the assembled cabin into service; both callers check
        // inService right after this.
        TestHost.tick(20);
        return cabin;
    }

    /**
     * Goes from the pulley starting to turn, to a hall call, to the window ordering an extra
     * floor, which ends with the lift out of service while it is built.
     */
    @Test
    void hutRunsTheLiftAndTheWindowOrdersAFloor() throws Exception {
        IColony colony = TestHost.colony();
        // R90 makes this end-to-end run use rotated positions rather than the identity mapping.
        BuildingElevator lift = lift(colony, RotationMirror.R90);
        LiftPositions p = lift.positions();
        ElevatorPulleyBlockEntity pulley = (ElevatorPulleyBlockEntity) level.getBlockEntity(p.pulley(1));
        pulley.setSpeed(32);
        TestHost.tick(20);

        // The base layout has contacts for floors 0 and 1 only.
        assertEquals(List.of(0, 1), lift.reading().floors());
        assertTrue(pulley.assembleNextTick);
        assertTrue(AllBlocks.ANDESITE_CASING.has(level.getBlockState(p.world(LiftLayout.cabinCentre(1)))));
        // Floor index n is named n+1 followed by F, so index 1 reads 2F; LiftRoute.name below
        // shows the same rule and names basements with B.
        assertEquals("2F", ((ElevatorContactBlockEntity) level.getBlockEntity(p.contact(1))).shortName);
        BlockPos centre = p.world(LiftLayout.cabinCentre(3));
        // cabinCentre(3) lies above the two built floors and still counts as shaft. Only the
        // overworld registry holds it, because the shaft is kept per dimension.
        assertTrue(LiftShafts.inside(Level.OVERWORLD, centre.getX(), centre.getY(), centre.getZ()));
        assertFalse(LiftShafts.inside(Level.NETHER, centre.getX(), centre.getY(), centre.getZ()));

        assemble(lift);
        // Powering the floor 1 call button directly is how a hall button press is made here; flag
        // 3 both updates neighbours and sends the change to clients.
        level.setBlock(p.callButton(1), level.getBlockState(p.callButton(1)).setValue(ButtonBlock.POWERED, true), 3);
        TestHost.tick(20);
        assertTrue(lift.inService());
        // The hut passes the hall call on as the CALLING state of Create's contact for that floor.
        assertTrue(level.getBlockState(p.contact(1)).getValue(ElevatorContactBlock.CALLING));
        // The status lists the floor count and names, then the floor where the cabin stands.
        assertEquals(List.of(Component.translatable(BuildingElevator.STATUS + "floors", 2, "1F, 2F"),
                Component.translatable(BuildingElevator.STATUS + "running", "1F")), lift.statusLines());

        // The player stands in the floor 0 lobby and is made colony owner. The messages that the
        // window clicks cause are read back from this player.
        ServerPlayer player = new ServerPlayer(level, p.lobby(0), "manager");
        ((ColonyPermissions) colony.getPermissions()).setOwner(player.getUUID());
        PacketDistributor.setClientPlayer(player);
        StructurePacks.register(new StructurePackMeta("liftpack",
                Path.of(ElevatorTest.class.getResource("/albevo_blueprints").toURI())));
        // The hut is pointed at the pack registered from the test resources, where the blueprint
        // for the next floor is looked up.
        lift.setStructurePack("liftpack");
        WindowElevator window = new WindowElevator((BuildingElevatorView)
                ModBuildingsCC.ELEVATOR.get().produceBuildingView(lift.getPosition(), null));
        // With floors 0 and 1 built, the first click orders index 2, named 3F. The second click,
        // while that order is open, only gets the busy reply.
        window.click("elevatorup");
        window.click("elevatorup");
        assertEquals(List.of(Component.translatable(BuildingElevator.FLOOR + "ordered_up", "3F"),
                Component.translatable(BuildingElevator.FLOOR + "busy")), player.getReceivedMessages());
        // The single work order is placed at the up anchor above the top floor, 1.
        assertEquals(p.upAnchor(1), colony.getWorkManager().getWorkOrders().values().iterator().next().getLocation());
        TestHost.tick(20);
        // Once building starts, the reading reports construction and the lift stops serving.
        assertTrue(lift.reading().construction());
        assertFalse(lift.inService());
    }

    @Test
    void citizenRidesTheCabinToAFloorItCannotWalkTo() {
        IColony colony = TestHost.colony();
        BuildingElevator lift = lift(colony, RotationMirror.NONE);
        LiftPositions p = lift.positions();
        // The lift is running with the cabin at floor 0 before the citizen is given its goal.
        AbstractContraptionEntity cabin = running(lift);
        assertTrue(lift.inService());

        EntityCitizen citizen = headingUp(colony, p);
        // Within 15 ticks the citizen whose path fails is moved into lift travel and counted as
        // waiting at this hut, and the trip calls the cabin to floor 1.
        TestHost.tick(15);
        assertTrue(LiftTravel.riding(citizen.getUUID()));
        assertEquals(1, LiftTravel.waiting(lift.getPosition()));
        assertTrue(level.getBlockState(p.contact(1)).getValue(ElevatorContactBlock.CALLING));

        // The cabin is moved to the height of the floor 1 contact, and the next ticks let the trip
        // end there.
        cabin.setPos(cabin.getX(), p.contact(1).getY(), cabin.getZ());
        TestHost.tick(12);
        assertFalse(LiftTravel.busy(citizen.getUUID()));
        // When the trip is done, the citizen stands in the floor 1 lobby and lift travel no longer
        // holds it.
        assertEquals(p.lobby(1), citizen.blockPosition());
    }

    /** A citizen at the lobby of floor 0 heading for floor 1, for which the host's path finder finds no way. */
    private EntityCitizen headingUp(IColony colony, LiftPositions p) {
        // The citizen is spawned in the floor 0 lobby, the floor where the running cabin waits.
        EntityCitizen citizen = (EntityCitizen) TestHost.citizen(colony, p.lobby(0)).getEntity().orElseThrow();
        BlockPos dest = p.lobby(1);
        // The floors join only through the shaft.
        ((MinecoloniesAdvancedPathNavigate) citizen.getNavigation()).setPathJob(
                new PathJobMoveToLocation(level, citizen.blockPosition(), dest, citizen) {
                    @Override
                    protected boolean isAtDestination(MNode n) {
                        // The path job never reports its goal as reached, so the navigator finds
                        // no walking route to floor 1 and the lift has to take over.
                        return false;
                    }
                }, dest, 1, false);
        // The same helper can be called twice to put two citizens on one trip, as the next test
        // does.
        return citizen;
    }

    @Test
    void aWaiterWhoGivesUpLeavesTheLeadersCallStanding() throws Exception {
        IColony colony = TestHost.colony();
        BuildingElevator lift = lift(colony, RotationMirror.NONE);
        LiftPositions p = lift.positions();
        AbstractContraptionEntity cabin = running(lift);
        // The cabin is parked at floor 1, away from the waiters at floor 0, so their call stays
        // open.
        cabin.setPos(cabin.getX(), p.contact(1).getY(), cabin.getZ());
        EntityCitizen first = headingUp(colony, p);
        EntityCitizen second = headingUp(colony, p);
        TestHost.tick(15);
        // Both citizens count as waiting at the same hut.
        assertEquals(2, LiftTravel.waiting(lift.getPosition()));
        // The private static TRIPS map and each trip's leader field are read by reflection,
        // because the test needs to know which waiter leads.
        var tripsField = LiftTravel.class.getDeclaredField("TRIPS");
        tripsField.setAccessible(true);
        var trips = (java.util.Map<?, ?>) tripsField.get(null);
        Object trip = trips.values().iterator().next();
        var leader = trip.getClass().getDeclaredField("leader");
        leader.setAccessible(true);
        (first.getUUID().equals(leader.get(trip)) ? second : first).setHealth(0);
        TestHost.tick(2);
        // Two ticks later the first trip in the map is still the very same object. The leader's
        // call was neither dropped nor rebuilt when the other waiter left.
        assertSame(trip, trips.values().iterator().next());
    }

    @Test
    void driverNamesWhyTheLiftCannotRun() {
        IColony colony = TestHost.colony();
        // A mirrored rotation checks that problem detection reads the shaft through the same
        // position mapping.
        BuildingElevator lift = lift(colony, RotationMirror.MIR_R270);
        LiftPositions p = lift.positions();
        // With the pulley still, the step reports only NO_POWER and places no cabin casing.
        lift.machineStep(level);
        assertEquals(java.util.Set.of(LiftDriver.Problem.NO_POWER), lift.reading().problems());
        assertTrue(level.getBlockState(p.world(LiftLayout.cabinCentre(1))).isAir());

        lift.pulley(level).setSpeed(8);
        // Once the pulley turns, a solid block at cabinCentre(4) is enough to stop readying. The
        // reported problem moves from NO_POWER to SHAFT_BLOCKED.
        level.setBlock(p.world(LiftLayout.cabinCentre(4)), Blocks.STONE_BRICKS.defaultBlockState(), 3);
        lift.machineStep(level);
        assertEquals(java.util.Set.of(LiftDriver.Problem.SHAFT_BLOCKED), lift.reading().problems());
        assertTrue(level.getBlockState(p.world(LiftLayout.cabinCentre(1))).isAir());

        // A gap in the contacts ends the shaft: contacts at -1, 0, 1 and 3 give floors -1 to 1.
        level.setBlock(p.contact(-1), AllBlocks.ELEVATOR_CONTACT.getDefaultState(), 3);
        level.setBlock(p.contact(3), AllBlocks.ELEVATOR_CONTACT.getDefaultState(), 3);
        assertEquals(List.of(-1, 0, 1), LiftDriver.floors(level, p));

        // Removing the pulley block itself is reported as NO_PULLEY rather than a power problem.
        level.setBlock(p.pulley(1), Blocks.AIR.defaultBlockState(), 3);
        lift.machineStep(level);
        assertEquals(java.util.Set.of(LiftDriver.Problem.NO_PULLEY), lift.reading().problems());

        // Without the floor 0 contact, the reading falls back to NONE, the shaft is dropped from
        // LiftShafts and the status says the lift is not built.
        level.setBlock(p.contact(0), Blocks.AIR.defaultBlockState(), 3);
        lift.machineStep(level);
        assertSame(LiftDriver.Reading.NONE, lift.reading());
        BlockPos c = p.world(LiftLayout.cabinCentre(3));
        assertFalse(LiftShafts.inside(Level.OVERWORLD, c.getX(), c.getY(), c.getZ()));
        assertEquals(List.of(Component.translatable(BuildingElevator.STATUS + "not_built")), lift.statusLines());
    }

    @Test
    void positionsFollowTheHutUnderEveryRotationAndMirror() {
        // The hut position is arbitrary; each check compares positions to one another, not to
        // fixed numbers.
        BlockPos hut = new BlockPos(100, 64, -40);
        for (RotationMirror rm : RotationMirror.values()) {
            LiftPositions p = new LiftPositions(hut, rm);
            assertEquals(hut, p.world(LiftLayout.HUT), rm.name());
            // Floors are always 5 blocks apart, straight up, under every rotation and mirror.
            assertEquals(new BlockPos(0, 5, 0), p.contact(1).subtract(p.contact(0)), rm.name());
            BlockPos local = new BlockPos(1, 2, 3);
            for (Direction d : Direction.values()) {
                // Turning a direction gives the same result as turning the position, so
                // p.world(local.relative(d)) equals the rotated position moved by the rotated
                // direction.
                assertEquals(p.world(local).relative(p.world(d)), p.world(local.relative(d)), rm + " " + d);
            }
            // bounds gives the lowest corner first and the highest second; every named part of
            // floors 0 and 1 has to fall inside.
            BlockPos[] box = p.bounds(0, 1);
            for (BlockPos in : List.of(p.contact(0), p.pulley(1), p.callButton(1), p.lobby(1))) {
                assertTrue(in.getX() >= box[0].getX() && in.getX() <= box[1].getX()
                        && in.getY() >= box[0].getY() && in.getY() <= box[1].getY()
                        && in.getZ() >= box[0].getZ() && in.getZ() <= box[1].getZ(), rm + " " + in);
            }
            // For floors 0 and 1, the down anchor below floor 0 maps to basement order -1 and the
            // floor 0 contact to 0. The up anchor is not a basement position at all, so it gives
            // null.
            assertEquals(-1, p.basementOrder(List.of(0, 1), p.downAnchor(0)));
            assertEquals(0, p.basementOrder(List.of(0, 1), p.contact(0)));
            assertNull(p.basementOrder(List.of(0, 1), p.upAnchor(1)));
        }
    }

    @Test
    void routePricesTheCheapestRealRideAndPaceLearnsTheShaft() {
        List<LiftRoute.Stop> stops = List.of(new LiftRoute.Stop(0, 3, 0, 4), new LiftRoute.Stop(1, 3, 5, 4, false, true),
                new LiftRoute.Stop(4, 0, 20, 0), new LiftRoute.Stop(5, 0, 25, 0, true, false));
        // A target only 2 blocks up gives no plan at all.
        assertNull(LiftRoute.plan(stops, 0, 0, 0, 0, 2, 0));
        // enter 5, board 15, climb 0.2 x 20, leave 0
        assertEquals(new LiftRoute.Plan(0, 2, 24.0), LiftRoute.plan(stops, 0, 0, 0, 0, 20, 0));
        // the cabin at y 40 is fetched first: board max(15 + 8, 15)
        assertEquals(32.0, LiftRoute.plan(stops, 0, 0, 0, 0, 20, 0, 40).cost(), 1e-9);
        // a ride of 5 out of 20 is a plan, but not one that covers most of the climb
        assertEquals(1, LiftRoute.plan(stops.subList(0, 2), 0, 0, 0, 0, 20, 0).to());
        // Passing true asks for a ride that covers most of the climb. The 5 block ride out of 20
        // is then refused, though without it the same stops give a plan to index 1.
        assertNull(LiftRoute.plan(stops.subList(0, 2), 0, 0, 0, 0, 20, 0, null, true));
        // A route made of the same stop twice goes nowhere and gives no plan.
        assertNull(LiftRoute.plan(List.of(stops.get(1), stops.get(1)), 0, 0, 0, 0, 20, 0));
        // A plan costing 24 beats a walk of 29.5 but not a walk of 29.
        assertTrue(LiftRoute.rideBeatsWalk(new LiftRoute.Plan(0, 1, 24), 29.5));
        assertFalse(LiftRoute.rideBeatsWalk(new LiftRoute.Plan(0, 1, 24), 29));
        // For the per-step costs 0, 2, 5 and 4, the walk cost left from index 2 comes out at 11.
        assertEquals(11.0, LiftRoute.remainingWalkCost(new int[]{0, 2, 5, 4}, 2));
        assertEquals(List.of("1F", "5F", "B2"), List.of(LiftRoute.name(0), LiftRoute.name(4), LiftRoute.name(-2)));

        LiftPace pace = new LiftPace();
        // A new pace has no rides to learn from and returns the shared guess.
        assertEquals(LiftRoute.Pace.GUESS, pace.pace());
        pace.rode(40, 10);
        // A 600 tick ride over 2 blocks sits among two rides of 10 blocks. The learned climb still
        // comes out at 4.5 walk ticks per block, so that one slow ride does not set the pace.
        pace.rode(600, 2);
        pace.rode(60, 10);
        // A single 200 tick wait sets boarding to 200 walk ticks.
        pace.waited(200);
        assertEquals(4.5 * LiftPace.WALK_PER_TICK, pace.pace().climb(), 1e-9);
        assertEquals(200 * LiftPace.WALK_PER_TICK, pace.pace().boarding(), 1e-9);
        pace.waited(0);
        pace.waited(0);
        pace.waited(0);
        pace.waited(0);
        // After four waits of zero, boarding reads exactly the fixed boarding cost again.
        assertEquals(LiftRoute.BOARDING_COST, pace.pace().boarding(), 1e-9);
    }
}
