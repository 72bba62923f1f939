/*
 * Job 6, the cobble factory: a level-1 layout placed by CobblePlacer at the hut runs under
 * FactoryTicker (windmill assembled, racks counted, output rate shown), stops when the racks fill,
 * powers its controller and calls a pickup on the colony tick. Then the rules it rests on: the
 * full-stop hysteresis, the output meter, the pickup and refill policies, the positions under a
 * rotation, and the driver's lava and power reading with the upgrade notice.
 */
package com.albevo.factory;

import static org.junit.jupiter.api.Assertions.*;

import com.albevo.TestHost;
import com.albevo.block.FactoryControllerBlock;
import com.albevo.building.BuildingCobbleFactory;
import com.albevo.building.ModBuildingsCC;
import com.albevo.factory.cobble.*;
import com.albevo.factory.cobble.layout.*;
import com.albevo.factory.cobble.place.CobblePlacer;
import com.google.common.reflect.TypeToken;
import com.ldtteam.structurize.api.RotationMirror;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.requestsystem.requestable.deliveryman.Pickup;
import com.minecolonies.api.util.MessageUtils;
import com.simibubi.create.content.contraptions.bearing.WindmillBearingBlockEntity;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;

import org.junit.jupiter.api.Test;

/**
 * Drives a placed level-1 cobble factory through running, metering, a full stop and a pickup, then
 * pins the pure rules the live factory depends on. The world tests build the hut with build() and
 * find machine blocks through CobblePositions for the same level, hut and rotation, so both must
 * agree on where each block lands. They set speeds or rack contents by hand, tick the host and
 * compare status-line keys taken by keys().
 */
class CobbleFactoryTest {

    /**
     * Every status line must have translatable contents, since any other contents type makes this
     * cast throw ClassCastException.
     */
    static List<String> keys(List<Component> lines) {
        return lines.stream().map(c -> ((TranslatableContents) c.getContents()).getKey()).toList();
    }

    /** Places the level's layout so its hut cell lands on {@code hut}, then adds the building. */
    private static BuildingCobbleFactory build(IColony colony, BlockPos hut, int level) {
        CobbleLayout layout = CobbleLayout.of(level);
        CobbleCell h = layout.cells(CobblePart.HUT).get(0);
        // The origin is the hut minus the hut cell's offset in the layout, so that cell lands on
        // hut; for a hut cell at (3, 0, 2) and a hut at (10, 64, 10) the layout starts at (7, 64,
        // 8). No rotation is applied, which matches the NONE given to the building.
        CobblePlacer.placeInWorld(TestHost.level(), hut.offset(-h.x(), -h.y(), -h.z()), layout, false);
        return TestHost.building(colony, ModBuildingsCC.COBBLE_FACTORY, hut, level, RotationMirror.NONE);
    }

    @Test
    void runsShowsRateStopsWhenFullAndAsksForPickup() {
        IColony colony = TestHost.colony();
        ServerLevel level = TestHost.level();
        BlockPos hut = colony.getCenter().offset(6, 2, 6);
        BuildingCobbleFactory b = build(colony, hut, 1);
        CobblePositions p = CobblePositions.of(1, hut, RotationMirror.NONE);
        ((KineticBlockEntity) level.getBlockEntity(p.driveGearbox())).setSpeed(16);

        // Only the drive gearbox was given speed, so the bearing checked next has to be assembled
        // by the factory's own stepping during these ticks.
        TestHost.tick(20);
        assertTrue(((WindmillBearingBlockEntity) level.getBlockEntity(p.windmillBearing())).isRunning());
        assertEquals(List.of("albevo.cobble.status.running", "albevo.cobble.status.output"), keys(b.statusLines()));

        // The drills drop cobble into the first rack.
        IItemHandler rack = level.getCapability(Capabilities.ItemHandler.BLOCK, p.racks().get(0), null);
        rack.insertItem(0, new ItemStack(Items.COBBLESTONE, 40), false);
        TestHost.tick(20);
        Component output = b.statusLines().get(1);
        // The argument is 40, the whole rise from the empty rack to 40 inside the meter's window.
        assertEquals(40, ((TranslatableContents) output.getContents()).getArgs()[0]);
        assertTrue(b.getOpenRequestsOfType(-1, TypeToken.of(Pickup.class)).isEmpty());

        // Fill every rack slot but one: the factory stops for full output and powers its controller.
        for (BlockPos pos : p.racks()) {
            IItemHandler h = level.getCapability(Capabilities.ItemHandler.BLOCK, pos, null);
            // Slot 0 of each rack is skipped: in the first rack it still holds the earlier 40, and
            // in the others it stays empty.
            for (int i = 1; i < h.getSlots(); i++) h.insertItem(i, new ItemStack(Items.COBBLESTONE, 64), false);
        }
        TestHost.tick(40);
        assertEquals(List.of("albevo.cobble.status.stopped", "albevo.cobble.status.output",
                "albevo.cobble.problem.output_full"), keys(b.statusLines()));
        assertTrue(level.getBlockState(p.controller()).getValue(FactoryControllerBlock.POWERED));
        // Exactly one pickup is expected after 40 ticks, not one per step.
        assertEquals(1, b.getOpenRequestsOfType(-1, TypeToken.of(Pickup.class)).size());
    }

    @Test
    void fullStopHysteresisAndSwitch() {
        // With the flag false the factory stops at 1 but not at 2; with it true it still stops at
        // 3 and releases only at 4. The release point therefore sits above the stop point, so a
        // value hovering near one threshold does not flip the state back and forth.
        assertTrue(CobbleRules.stoppedForFull(1, false));
        assertFalse(CobbleRules.stoppedForFull(2, false));
        assertTrue(CobbleRules.stoppedForFull(3, true));
        assertFalse(CobbleRules.stoppedForFull(4, true));
        assertTrue(CobbleRules.stopped(false, 20, false));
        assertFalse(CobbleRules.stopped(true, 20, false));
    }

    @Test
    void meterCountsRisesInsideTheMinuteOnly() {
        // Each record gives a tick and a total, and only rises from the previous record count,
        // within a minute of 1200 ticks at 20 ticks per second.
        OutputMeter m = new OutputMeter();
        m.record(0, 10);
        m.record(100, 50);   // +40, will fall out of the window
        m.record(1300, 30);  // a drop counts nothing
        m.record(1400, 45);  // +15
        // At 1400 the +40 from tick 100 is 1300 ticks old and out of the window. The rise to 45 is
        // measured from the dropped 30, not from the earlier 50, giving 15.
        assertEquals(15, m.perMinute(1400));
        // At 2700 the +15 from tick 1400 is also 1300 ticks old, so nothing is left.
        assertEquals(0, m.perMinute(2700));
    }

    @Test
    void pickupAndRefillPolicies() {
        // A true third flag blocks the request even at 14 of 27. With the fourth flag true, any
        // non-zero first value asks.
        assertFalse(PickupPolicy.shouldRequest(14, 27, true, true));
        assertFalse(PickupPolicy.shouldRequest(0, 27, false, true));
        assertTrue(PickupPolicy.shouldRequest(1, 27, false, true));
        // With both flags false the cases fit a trigger at half the capacity: 14 of 27 and 3 of 6
        // reach it when doubled (28 ≥ 27, 6 ≥ 6), while 10 of 27 does not (20 < 27).
        assertTrue(PickupPolicy.shouldRequest(14, 27, false, false));
        assertFalse(PickupPolicy.shouldRequest(10, 27, false, false));
        assertTrue(PickupPolicy.shouldRequest(3, 6, false, false));
        assertEquals(2, PickupPolicy.priority(5));
        assertEquals(1, PickupPolicy.priority(1));

        RefillPolicy.Refill r = new RefillPolicy.Refill(16, 100);
        assertTrue(RefillPolicy.shouldRequest(15, false, r));
        assertFalse(RefillPolicy.shouldRequest(15, true, r));
        assertFalse(RefillPolicy.shouldRequest(16, false, r));
        // A stock of -5 gets the same 128 as a stock of 30, so a negative stock counts as a low
        // one.
        assertEquals(128, RefillPolicy.count(30, r));
        assertEquals(64, RefillPolicy.count(120, r));
        assertEquals(128, RefillPolicy.count(-5, r));
        assertEquals(64, RefillPolicy.minCount(128));
        assertThrows(IllegalArgumentException.class, () -> new RefillPolicy.Refill(16, 16));
        assertThrows(IllegalArgumentException.class, () -> new RefillPolicy.Refill(0, 5));
    }

    @Test
    void positionsTurnAroundTheHut() {
        BlockPos hut = new BlockPos(100, 64, 100);
        CobblePositions none = CobblePositions.of(2, hut, RotationMirror.NONE);
        CobblePositions turned = CobblePositions.of(2, hut, RotationMirror.R90);
        BlockPos local = none.controller().subtract(hut);
        // The controller's NONE offset, turned by R90 and added back to the hut, must give the R90
        // controller, so positions turn about the hut.
        assertEquals(hut.offset(RotationMirror.R90.applyToPos(local)), turned.controller());
        BlockPos rack = turned.racks().get(0);
        assertTrue(rack.getX() >= turned.min().getX() && rack.getX() <= turned.max().getX());
        assertTrue(rack.getZ() >= turned.min().getZ() && rack.getZ() <= turned.max().getZ());
        // Level 2 has no bearing but has a tank and old sails, while level 1 has a bearing, so
        // readers must expect null by level.
        assertNull(turned.windmillBearing());
        assertNotNull(turned.power().tank());
        assertFalse(turned.oldSails().isEmpty());
        assertNotNull(CobblePositions.of(1, hut, RotationMirror.R90).windmillBearing());
        assertThrows(IllegalArgumentException.class, () -> CobbleLayout.of(4));
    }

    @Test
    void missingLavaAndStillDriveAreReportedAndNoticed() {
        IColony colony = TestHost.colony();
        ServerLevel level = TestHost.level();
        BlockPos hut = colony.getCenter().offset(6, 2, 6);
        BuildingCobbleFactory b = build(colony, hut, 1);
        CobblePositions p = CobblePositions.of(1, hut, RotationMirror.NONE);
        level.setBlock(p.lava().get(0), Blocks.AIR.defaultBlockState(), 3);

        // A single direct step with no drive speed must report both missing power and missing
        // lava; containsAll leaves the order of lines unchecked.
        b.machineStep(level);
        List<String> shown = keys(b.statusLines());
        assertTrue(shown.containsAll(List.of("albevo.cobble.problem.no_power", "albevo.cobble.problem.no_lava")));

        // The filter keeps cobble notices with two arguments whose second is the level 1, and
        // reduce keeps the last one, so earlier matching messages are ignored.
        b.onUpgradeComplete(null, 1);
        TranslatableContents last = (TranslatableContents) MessageUtils.getSentMessages().stream()
                .map(m -> m.message().getContents()).filter(c -> c instanceof TranslatableContents t
                        && t.getKey().startsWith("albevo.notice.cobble.") && t.getArgs().length == 2
                        && t.getArgs()[1].equals(1)).reduce((x, y) -> y).orElseThrow();
        assertEquals(BuildingCobbleFactory.NO_LAVA_KEY, last.getKey());

        b.setEnabled(false);
        assertEquals("albevo.status.disabled", keys(b.statusLines()).get(0));
        assertTrue(level.getBlockState(p.controller()).getValue(FactoryControllerBlock.POWERED));
    }
}
