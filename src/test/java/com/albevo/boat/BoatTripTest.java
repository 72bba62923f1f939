/*
 * Job 21, docks and boat trips: two docks face each other across a lake. The dock's step berths a
 * delivered boat and asks the colony for the rest (BuildingDock); a citizen bound past the far dock
 * boards the boat, rows the water route to a free mooring there and steps ashore (BoatTravel). Then
 * the rules of WaterRoute and BoatRoute. Also a boat counted once and kept on its own berth, and a
 * reserved boat's mooring kept from other pickups, new boats and landings.
 */
package com.albevo.boat;

import static org.junit.jupiter.api.Assertions.*;

import com.albevo.TestHost;
import com.albevo.building.BuildingDock;
import com.albevo.building.ModBuildingsCC;
import com.albevo.factory.FactoryTicker;
import com.albevo.horse.HorseRideTest;
import com.google.common.reflect.TypeToken;
import com.ldtteam.structurize.api.RotationMirror;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.requestsystem.requestable.RequestTag;
import com.minecolonies.core.entity.citizen.EntityCitizen;
import java.util.List;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

class BoatTripTest {
    private final ServerLevel level = TestHost.level();

    private BuildingDock dock(IColony colony, BlockPos pos, RotationMirror rm) {
        BuildingDock d = TestHost.building(colony, ModBuildingsCC.DOCK, pos, 1, rm);
        DockLayout.blocks().forEach((l, s) -> {
            if (!l.equals(DockLayout.HUT)) level.setBlock(d.world(l), rm.applyToBlockState(s), Block.UPDATE_ALL);
        });
        return d;
    }

    /** A lake north of the colony's centre, for two docks 40 blocks apart. */
    private BlockPos lake(IColony colony) {
        BlockPos c = colony.getCenter();
        for (BlockPos p : BlockPos.betweenClosed(c.offset(-6, -1, -37), c.offset(6, -1, -3))) {
            level.setBlock(p, Blocks.WATER.defaultBlockState(), 3);
        }
        return c;
    }

    /** How many boats sit on each of the dock's berths. */
    private List<Integer> berths(BuildingDock dock) {
        return dock.moorings().stream().map(m -> level.getEntitiesOfClass(Boat.class,
                new AABB(BuildingDock.berth(m), BuildingDock.berth(m)).inflate(0.1)).size()).toList();
    }

    private int requested(BuildingDock dock) {
        return dock.getOpenRequestsOfType(-1, TypeToken.of(RequestTag.class)).stream()
                .mapToInt(r -> ((RequestTag) r.getRequest()).getCount()).sum();
    }

    @Test
    void dockBerthsItsBoatAndACitizenRowsAcrossTheLake() {
        IColony colony = TestHost.colony();
        BlockPos c = lake(colony);
        BuildingDock home = dock(colony, c, RotationMirror.NONE);
        BuildingDock far = dock(colony, c.north(40), RotationMirror.R180);
        home.getItemHandlerCap().insertItem(0, new ItemStack(Items.OAK_BOAT), false);
        TestHost.tick(20);
        Boat boat = BuildingDock.boatAt(level, home.moorings().get(0));
        assertNotNull(boat);
        assertEquals(BuildingDock.berth(home.moorings().get(0)), boat.position());
        assertTrue(home.getItemHandlerCap().getStackInSlot(0).isEmpty());
        assertEquals(1, requested(home));
        assertEquals(2, requested(far));

        EntityCitizen rower = HorseRideTest.rider(colony, Vec3.atBottomCenterOf(home.boarding(0)));
        BlockPos dest = far.getPosition().north(2);
        HorseRideTest.noPathTo(rower, dest);
        for (int t = 0; t < 400 && (t < 30 || BoatTravel.busy(rower.getUUID())); t++) {
            TestHost.tick(1);
            // Host: the boat moves by the speed the rower gives it.
            boat.setPos(boat.position().add(boat.getDeltaMovement()));
            if (t == 25) assertSame(boat, rower.getVehicle());
        }
        assertFalse(BoatTravel.busy(rower.getUUID()));
        assertNull(rower.getVehicle());
        BlockPos landed = rower.blockPosition();
        int spot = List.of(0, 1, 2, 3).stream().filter(i -> far.boarding(i).equals(landed)).findFirst().orElseThrow();
        assertSame(boat, BuildingDock.boatAt(level, far.moorings().get(spot)));
        assertNull(BuildingDock.boatAt(level, home.moorings().get(0)));
        assertEquals(dest, ((com.minecolonies.core.entity.pathfinding.navigation.MinecoloniesAdvancedPathNavigate)
                rower.getNavigation()).getSafeDestination());
    }

    @Test
    void aBoatIsCountedOnceAndKeptOnItsOwnBerth() {
        IColony colony = TestHost.colony();
        BuildingDock dock = dock(colony, lake(colony), RotationMirror.R90);
        Boat boat = BoatTravel.boatFrom(level, new ItemStack(Items.OAK_BOAT));
        Vec3 berth = BuildingDock.berth(dock.moorings().get(0));
        boat.moveTo(berth.x, berth.y, berth.z, 0, 0);
        level.addFreshEntity(boat);
        TestHost.tick(2 * FactoryTicker.INTERVAL);
        assertEquals(berth, boat.position());
        assertNull(BuildingDock.boatAt(level, dock.moorings().get(1)));
        assertEquals(BuildingDock.WANTED - 1, requested(dock));
    }

    @Test
    void aReservedBoatKeepsItsMooringFromPickupsNewBoatsAndLandings() {
        IColony colony = TestHost.colony();
        BlockPos c = lake(colony);
        BuildingDock home = dock(colony, c, RotationMirror.NONE);
        BuildingDock far = dock(colony, c.north(40), RotationMirror.R180);
        home.getItemHandlerCap().insertItem(0, new ItemStack(Items.OAK_BOAT), false);
        home.getItemHandlerCap().insertItem(1, new ItemStack(Items.OAK_BOAT), false);
        far.getItemHandlerCap().insertItem(0, new ItemStack(Items.OAK_BOAT), false);
        TestHost.tick(FactoryTicker.INTERVAL);
        // A citizen on his way to one of the two boats has reserved it.
        EntityCitizen walker = HorseRideTest.rider(colony, Vec3.atBottomCenterOf(home.boarding(0).south(24)));
        HorseRideTest.noPathTo(walker, far.getPosition().north(2));
        for (int t = 0; t < 40 && !BoatTravel.busy(walker.getUUID()); t++) TestHost.tick(1);
        int r = BoatTravel.mayBoard(walker.getUUID(), BuildingDock.boatAt(level, home.moorings().get(0))) ? 0 : 1;
        assertTrue(BoatTravel.mayBoard(walker.getUUID(), BuildingDock.boatAt(level, home.moorings().get(r))));

        // Another citizen bound across, standing by the reserved boat, takes the other one.
        EntityCitizen other = HorseRideTest.rider(colony, Vec3.atBottomCenterOf(home.boarding(r)));
        HorseRideTest.noPathTo(other, far.getPosition().north(2));
        for (int t = 0; t < 40 && !BoatTravel.busy(other.getUUID()); t++) TestHost.tick(1);
        assertTrue(BoatTravel.mayBoard(other.getUUID(), BuildingDock.boatAt(level, home.moorings().get(1 - r))));
        // A trip from the far dock to beside the reserved boat lands elsewhere.
        EntityCitizen rower = HorseRideTest.rider(colony, Vec3.atBottomCenterOf(far.boarding(0)));
        HorseRideTest.noPathTo(rower, home.boarding(r).south(4));
        for (int t = 0; t < 40 && !BoatTravel.busy(rower.getUUID()); t++) TestHost.tick(1);
        assertTrue(BoatTravel.busy(rower.getUUID()));
        assertFalse(BoatTravel.claimed(home.moorings().get(r)));
        // A boat delivered meanwhile goes to an empty mooring.
        home.getItemHandlerCap().insertItem(0, new ItemStack(Items.OAK_BOAT), false);
        TestHost.tick(FactoryTicker.INTERVAL);
        assertNull(walker.getVehicle());
        assertEquals(1, berths(home).get(r));
        assertEquals(3, berths(home).stream().mapToInt(Integer::intValue).sum());
    }

    @Test
    void waterRouteGoesRoundLandInStraightLegs() {
        // open water from x 0 to 20 and z 0 to 10, with a wall at x 10 for z up to 7
        Set<WaterRoute.Cell> land = new java.util.HashSet<>();
        for (int z = 0; z <= 7; z++) land.add(new WaterRoute.Cell(10, z));
        WaterRoute.Water water = (x, z) -> x >= 0 && x <= 20 && z >= 0 && z <= 10 && !land.contains(new WaterRoute.Cell(x, z));
        List<WaterRoute.Cell> route = WaterRoute.find(water, new WaterRoute.Cell(2, 2), new WaterRoute.Cell(18, 2));
        assertEquals(new WaterRoute.Cell(2, 2), route.get(0));
        assertEquals(new WaterRoute.Cell(18, 2), route.get(route.size() - 1));
        for (int i = 1; i < route.size(); i++) assertTrue(WaterRoute.clear(water, route.get(i - 1), route.get(i)));
        assertTrue(route.stream().anyMatch(cell -> cell.z() >= 8));
        assertTrue(WaterRoute.length(route) > 16);

        assertEquals(List.of(new WaterRoute.Cell(1, 9), new WaterRoute.Cell(19, 9)),
                WaterRoute.find(water, new WaterRoute.Cell(1, 9), new WaterRoute.Cell(19, 9)));
        assertNull(WaterRoute.find(water, new WaterRoute.Cell(10, 2), new WaterRoute.Cell(18, 2)));
        assertNull(WaterRoute.find((x, z) -> x != 10, new WaterRoute.Cell(2, 2), new WaterRoute.Cell(18, 2)));
        assertNull(WaterRoute.find((x, z) -> true, new WaterRoute.Cell(0, 0), new WaterRoute.Cell(230, 230)));
    }

    @Test
    void boatRoutePricesWalksBoardingAndTheRow() {
        BoatRoute.Option o = BoatRoute.estimate(1, 2, new BoatRoute.Point(0, 64, 0), new BoatRoute.Point(0, 66, 30),
                new BoatRoute.Point(60, 64, 30), new BoatRoute.Point(60, 64, 70));
        assertEquals(new BoatRoute.Option(1, 2, 118.0, 74.0), o);
        assertEquals(130.0, o.withWater(80), 1e-9);
        assertFalse(BoatRoute.beatsWalk(100, 106));
        assertTrue(BoatRoute.beatsWalk(100, 106.5));
        assertEquals(80.0, BoatRoute.unknownWalk(new BoatRoute.Point(0, 0, 0), new BoatRoute.Point(30, 9, 40)), 1e-9);
    }
}
