/*
 * The rules the farm huts (jobs 4, 5, 36) rest on: when the harvest cycle sets out, turns back,
 * stalls and resumes from its saved map; which crop a blueprint path names; how the field is
 * sown; how the arm's chest is unloaded; which trees are in the way and how they are felled; how
 * a rotated or mirrored farm's positions and machine follow its RotationMirror; the status lines.
 */
package com.albevo.farm;

import static org.junit.jupiter.api.Assertions.*;

import com.albevo.TestHost;
import com.albevo.block.FactoryControllerBlock;
import com.albevo.block.ModBlocksCC;
import com.albevo.farm.layout.CropType;
import com.ldtteam.structurize.api.RotationMirror;
import com.simibubi.create.AllBlocks;
import com.simibubi.create.content.contraptions.bearing.WindmillBearingBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;
import com.simibubi.create.foundation.blockEntity.behaviour.scrollValue.ScrollValueBehaviour;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.junit.jupiter.api.Test;

class FarmRulesTest {

    /** A leaves block for the world (the stand-in registers none); tagged as leaves like a datapack would. */
    static synchronized Block leaves() {
        // The block lives under its own test namespace, so it cannot clash with any block the game
        // itself registers.
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("albevo_t2", "leaves");
        // The check means repeated calls, from this class or from TreeFarmTest, reuse one block
        // and never register the id twice. The method is synchronized so that two tests cannot
        // both pass the check at the same time.
        if (!BuiltInRegistries.BLOCK.containsKey(id)) {
            Registry.register(BuiltInRegistries.BLOCK, id, new Block(BlockBehaviour.Properties.of()));
            // Tree clearing and the assertions below recognise leaves by BlockTags.LEAVES, so the
            // block must carry the tag as well as be registered.
            BlockTags.LEAVES.addId(id);
        }
        // Returns the block whether this call registered it or an earlier one did.
        return BuiltInRegistries.BLOCK.get(id);
    }

    static void set(ServerLevel level, BlockPos pos, Block block) {
        // UPDATE_ALL sends neighbour and client updates, so the world reacts as it would to a
        // placed block.
        level.setBlock(pos, block.defaultBlockState(), Block.UPDATE_ALL);
    }

    static HarvestCycle cycle(CycleState state, long since) {
        // STATE, SINCE and LAST_RUN are all set to the same tick, so the trip clock and the
        // interval clock both start at `since`. The threshold 0.7 is the ripeness that sets out at
        // once, and 1000 is the interval in ticks. The timeout is 480, as the next test asserts.
        return HarvestCycle.load(Map.of(HarvestCycle.STATE, (long) state.ordinal(), HarvestCycle.SINCE, since,
                HarvestCycle.LAST_RUN, since), 0.7, 1000, FarmDriver.travelTimeoutTicks(1, 3.0));
    }

    /** A powered step with the arm between the ends. */
    static CycleState away(HarvestCycle c, long now) {
        // The step arguments in order are: tick, enabled, ripeness, at home, at the far end,
        // powered, and output full. Here the arm is at neither end, powered, with ripeness 0 and
        // free racks, so only the trip clock can change the state.
        return c.step(now, true, 0, false, false, true, false);
    }

    @Test
    void cycleSetsOutOnRipenessOrIntervalOnlyWhenItCan() {
        // The first step starts the interval clock, even long after the epoch.
        HarvestCycle c = HarvestCycle.load(Map.of(), 0.7, 1000, 480);
        // With ripeness 0.69 just under the 0.7 threshold, only the interval can start a trip. The
        // clock starts at 5000, so 5999 is still idle and 6000 (5000 + 1000) sets out.
        assertEquals(CycleState.IDLE, c.step(5000, true, 0.69, true, false, true, false));
        assertEquals(CycleState.IDLE, c.step(5999, true, 0.69, true, false, true, false));
        assertEquals(CycleState.OUTBOUND, c.step(6000, true, 0.69, true, false, true, false));
        // Ripe enough sets out at once, but not while away from home, disabled or with full racks.
        assertEquals(CycleState.OUTBOUND, cycle(CycleState.IDLE, 0).step(10, true, 0.7, true, false, true, false));
        assertEquals(CycleState.IDLE, cycle(CycleState.IDLE, 0).step(10, true, 1, false, false, true, false));
        assertEquals(CycleState.IDLE, cycle(CycleState.IDLE, 0).step(10, false, 1, true, false, true, false));
        HarvestCycle full = cycle(CycleState.IDLE, 0);
        assertEquals(CycleState.IDLE, full.step(10, true, 1, true, false, true, true));
        // The full racks are reported as a problem even though the state stays IDLE.
        assertEquals(Set.of(Problem.OUTPUT_FULL), full.problems());
        // An idle arm found at the far end comes back; switching off mid-run brings it home too.
        assertEquals(CycleState.RETURNING, cycle(CycleState.IDLE, 0).step(10, true, 0, false, true, true, false));
        assertEquals(CycleState.RETURNING, cycle(CycleState.OUTBOUND, 0).step(10, false, 0, false, false, true, false));
    }

    @Test
    void cycleStallsAfterTheTravelTimeoutAndTriesAgain() {
        // The timeout derived from the arguments 1 and 3.0 is 480 ticks.
        assertEquals(480, FarmDriver.travelTimeoutTicks(1, 3.0));
        HarvestCycle c = cycle(CycleState.OUTBOUND, 0);
        // Since is 0, so tick 480 is still within the timeout, and 481 is the first tick past it.
        assertEquals(CycleState.OUTBOUND, away(c, 480));
        assertEquals(CycleState.BLOCKED, away(c, 481));
        assertEquals(Set.of(Problem.ARM_STALLED), c.problems());
        // Still away after another timeout: try the way home; found home: rest.
        assertEquals(CycleState.BLOCKED, away(c, 961));
        assertEquals(CycleState.RETURNING, away(c, 962));
        // A blocked arm that reports being at home needs no further trip.
        assertEquals(CycleState.IDLE, cycle(CycleState.BLOCKED, 0).step(10, true, 0, true, false, true, false));
        // Without power the trip clock waits instead of running out.
        HarvestCycle dark = cycle(CycleState.RETURNING, 0);
        // The unpowered step at 5000 moves the trip clock to 5000, so the timeout counts from
        // there. That makes 5480 the last tick still returning and 5481 the stall.
        assertEquals(CycleState.RETURNING, dark.step(5000, true, 0, false, false, false, false));
        assertEquals(Set.of(Problem.NO_POWER), dark.problems());
        assertEquals(CycleState.RETURNING, away(dark, 5480));
        assertEquals(CycleState.BLOCKED, away(dark, 5481));
    }

    @Test
    void cycleResumesFromItsSavedMap() {
        HarvestCycle c = cycle(CycleState.IDLE, 0);
        // Ripeness 1 sets out at tick 100, which starts the trip clock that the save must carry.
        c.step(100, true, 1, true, false, true, false);
        HarvestCycle back = HarvestCycle.load(c.save(), 0.7, 1000, 480);
        // Saving the loaded copy gives the same map, so every saved key is read back.
        assertEquals(c.save(), back.save());
        // The saved trip clock still runs: 100 + 480 is the last tick before it stalls.
        assertEquals(CycleState.OUTBOUND, away(back, 580));
        assertEquals(CycleState.BLOCKED, away(back, 581));
        // A state ordinal from a newer save reads as idle.
        assertEquals(CycleState.IDLE, HarvestCycle.load(Map.of(HarvestCycle.STATE, 9L), 0.7, 1000, 480).state());
    }

    @Test
    void cropComesFromTheFolderAfterCreatefarm() {
        // The crop is the folder directly after the createfarm segment, whatever comes before it.
        assertEquals(CropType.CARROT, CropType.fromPath("createfactories/farms/createfarm/carrot/createfarm2.blueprint"));
        // Backslash separators are read like slashes.
        assertEquals(CropType.SWEET_BERRIES, CropType.fromPath("\\createfarm\\sweet_berries\\createfarm1.blueprint"));
        assertEquals(CropType.POTATO, CropType.fromPath("/createfarm/potato/"));
        // A null path, no folder after createfarm, an unknown folder name, and a crop folder
        // placed before createfarm all give wheat.
        assertEquals(CropType.WHEAT, CropType.fromPath(null));
        assertEquals(CropType.WHEAT, CropType.fromPath("createfarm/createfarm1.blueprint"));
        assertEquals(CropType.WHEAT, CropType.fromPath("createfarm/melon/createfarm1.blueprint"));
        assertEquals(CropType.WHEAT, CropType.fromPath("carrot/createfarm/createfarm1.blueprint"));
    }

    @Test
    void fieldIsSownOnItsSoilFromTheSourcesInOrder() {
        ServerLevel level = TestHost.level();
        BlockPos base = TestHost.colony().getCenter();
        List<BlockPos> spots = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            BlockPos spot = base.offset(i, 1, 0);
            spots.add(spot);
            set(level, spot.below(), i == 2 ? Blocks.DIRT : Blocks.FARMLAND);
        }
        set(level, spots.get(1), Blocks.WHEAT);
        // The rack holds 1 carrot; the hut holds 9 wheat seeds and 5 carrots. Only the carrots
        // count as seed for CropType.CARROT.
        ItemStackHandler rack = new ItemStackHandler(1);
        rack.insertItem(0, new ItemStack(Items.CARROT, 1), false);
        ItemStackHandler hut = new ItemStackHandler(2);
        hut.insertItem(0, new ItemStack(Items.WHEAT_SEEDS, 9), false);
        hut.insertItem(1, new ItemStack(Items.CARROT, 5), false);
        List<IItemHandler> sources = List.of(rack, hut);

        // Spot 1 is taken and spot 2 is not farmland; at most two are planted per call, rack first.
        assertEquals(6, FieldPlanting.seeds(CropType.CARROT, sources));
        // Spot 0 takes the rack's single carrot. Spot 1 holds wheat and spot 2 stands on dirt, so
        // the second carrot goes to spot 3 from the hut. The limit of 2 then leaves spot 4 empty.
        assertEquals(2, FieldPlanting.plantFrom(level, spots, CropType.CARROT, sources, 2));
        assertEquals(List.of(true, false, false, true, false),
                spots.stream().map(q -> level.getBlockState(q).is(Blocks.CARROTS)).toList());
        assertTrue(rack.getStackInSlot(0).isEmpty());
        assertEquals(4, hut.getStackInSlot(1).getCount());
        // Empty spots count as unplanted whatever stands under them; no seed left plants nothing.
        assertEquals(2, FieldPlanting.unplanted(level, spots, CropType.CARROT));
        // This takes the hut's last 4 carrots. With the rack already empty, even a limit of 32
        // plants nothing on the open spot 4.
        hut.extractItem(1, 4, false);
        assertEquals(0, FieldPlanting.plantFrom(level, spots, CropType.CARROT, sources, 32));
    }

    @Test
    void chestUnloadsWhatMatchesAndReportsWhatFoundNoRoom() {
        ServerLevel level = TestHost.level();
        BlockPos chestPos = TestHost.colony().getCenter();
        set(level, chestPos, Blocks.CHEST);
        // The chest is filled with 30 apples in slot 0, 5 saplings in slot 1 and 40 apples in slot
        // 2.
        IItemHandler chest = level.getCapability(Capabilities.ItemHandler.BLOCK, chestPos, null);
        chest.insertItem(0, new ItemStack(Items.APPLE, 30), false);
        chest.insertItem(1, new ItemStack(Items.OAK_SAPLING, 5), false);
        chest.insertItem(2, new ItemStack(Items.APPLE, 40), false);
        ItemStackHandler a = new ItemStackHandler(1);
        ItemStackHandler b = new ItemStackHandler(1);

        // The filter leaves saplings in the chest. The 70 apples fill a to 64 and put the other 6
        // in b. The result is false because every matching stack found room.
        assertFalse(FarmDriver.unload(level, chestPos, List.of(a, b), s -> !s.is(Items.OAK_SAPLING)));
        assertEquals(64, a.getStackInSlot(0).getCount());
        assertEquals(6, b.getStackInSlot(0).getCount());
        assertEquals(5, chest.getStackInSlot(1).getCount());

        // Another 64 apples are added, and this time the filter matches everything. Handler b
        // takes 58 to reach 64, a is already full, and 6 apples stay in slot 0. The result is true
        // because some matching items had no room.
        chest.insertItem(0, new ItemStack(Items.APPLE, 64), false);
        assertTrue(FarmDriver.unload(level, chestPos, List.of(a, b), s -> true));
        assertEquals(64, b.getStackInSlot(0).getCount());
        assertEquals(6, chest.getStackInSlot(0).getCount());
    }

    @Test
    void treesInTheWayAreFelledWithTheLeavesBesideTheTrunk() {
        ServerLevel level = TestHost.level();
        BlockPos plot = TestHost.colony().getCenter();
        BlockPos empty = plot.east(3);
        // The trunk is three logs from plot upward. The leaves sit beside the trunk (east at
        // height 1 and north at height 2), on top of it (height 3), and diagonally off it
        // (east-south at height 1).
        for (int y = 0; y < 3; y++) set(level, plot.above(y), Blocks.STRIPPED_OAK_LOG);
        set(level, plot.above(1).east(), leaves());
        set(level, plot.above(2).north(), leaves());
        set(level, plot.above(3), leaves());
        set(level, plot.above(1).east().south(), leaves());

        // Only the plot with a trunk is in the way; the empty plot is not.
        assertEquals(List.of(plot), TreeClearing.inTheWay(level, List.of(plot, empty)));
        // The 5 cleared blocks are the 3 logs plus the 2 leaves directly beside them. The leaves
        // on top and on the diagonal are left standing.
        assertEquals(5, TreeClearing.fell(level, plot));
        for (int y = 0; y < 3; y++) assertTrue(level.getBlockState(plot.above(y)).isAir());
        assertTrue(level.getBlockState(plot.above(1).east()).isAir());
        assertTrue(level.getBlockState(plot.above(3)).is(BlockTags.LEAVES));
        assertTrue(level.getBlockState(plot.above(1).east().south()).is(BlockTags.LEAVES));
        assertTrue(TreeClearing.inTheWay(level, List.of(plot, empty)).isEmpty());
    }

    @Test
    void rotatedFarmPositionsFollowTheRotation() {
        BlockPos hut = new BlockPos(100, 64, 100);
        FarmPositions none = FarmPositions.of(1, hut, RotationMirror.NONE);
        FarmPositions r90 = FarmPositions.of(1, hut, RotationMirror.R90);
        FarmPositions mirrored = FarmPositions.of(1, hut, RotationMirror.MIR_NONE);
        // The carriage hangs 2 east and 2 up of the hut and travels 8 south; turned clockwise that
        // is 2 south, travelling 8 west; mirrored it is 2 west.
        assertEquals(hut.offset(2, 2, 0), none.carriageHome());
        assertEquals(hut.offset(2, 2, 8), none.carriageFar());
        // Turned 90 degrees, east becomes south and south becomes west: home is (0, 2, 2) and far
        // is (-8, 2, 2).
        assertEquals(hut.offset(0, 2, 2), r90.carriageHome());
        assertEquals(hut.offset(-8, 2, 2), r90.carriageFar());
        // The mirror negates x only, so the carriage moves to the west side while its travel still
        // runs south.
        assertEquals(hut.offset(-2, 2, 0), mirrored.carriageHome());
        assertEquals(hut.offset(-2, 2, 8), mirrored.carriageFar());
        // Turned or mirrored, the bounds still hold every part of the farm.
        for (FarmPositions p : List.of(r90, mirrored)) {
            List<BlockPos> all = new ArrayList<>(p.crops());
            all.addAll(List.of(p.racks().get(0), p.controller(), p.chest(), p.windmillBearing()));
            for (BlockPos q : all) {
                // Only x and z are checked against the bounds; heights are not compared.
                assertTrue(q.getX() >= p.min().getX() && q.getX() <= p.max().getX()
                        && q.getZ() >= p.min().getZ() && q.getZ() <= p.max().getZ(), q + " in " + p);
            }
        }
    }

    @Test
    void mirroredFarmDrivesAndTurnsTheOtherWay() {
        ServerLevel level = TestHost.level();
        FarmPositions p = FarmPositions.of(1, TestHost.colony().getCenter(), RotationMirror.MIR_R90);
        set(level, p.gearshift(), AllBlocks.GEARSHIFT.get());
        set(level, p.controller(), ModBlocksCC.FACTORY_CONTROLLER.get());
        // Outbound powers the gearshift and unpowers the controller. Returning unpowers the
        // gearshift, and idle powers the controller again.
        FarmDriver.drive(level, p, cycle(CycleState.OUTBOUND, 0));
        assertTrue(level.getBlockState(p.gearshift()).getValue(BlockStateProperties.POWERED));
        assertFalse(level.getBlockState(p.controller()).getValue(FactoryControllerBlock.POWERED));
        FarmDriver.drive(level, p, cycle(CycleState.RETURNING, 0));
        assertFalse(level.getBlockState(p.gearshift()).getValue(BlockStateProperties.POWERED));
        FarmDriver.drive(level, p, cycle(CycleState.IDLE, 0));
        assertTrue(level.getBlockState(p.controller()).getValue(FactoryControllerBlock.POWERED));

        // The windmill of a mirrored farm is set to turn the other way before it assembles.
        BlockPos bearing = p.windmillBearing();
        // The bearing faces up with a sail frame above it, so assembling has a sail to attach.
        level.setBlock(bearing, AllBlocks.WINDMILL_BEARING.getDefaultState()
                .setValue(BlockStateProperties.FACING, Direction.UP), Block.UPDATE_ALL);
        set(level, bearing.above(), AllBlocks.SAIL_FRAME.get());
        assertTrue(WindmillStarter.assemble(level, bearing, p.rotationMirror()));
        WindmillBearingBlockEntity be = (WindmillBearingBlockEntity) level.getBlockEntity(bearing);
        // A scroll value of 1 is the turning direction that assemble chose for this mirrored farm.
        assertEquals(1, BlockEntityBehaviour.get(be, ScrollValueBehaviour.TYPE).getValue());
    }

    @Test
    void statusLinesShowStateRipenessAndProblems() {
        // The arguments are the state BLOCKED, two problems, the enabled flag, a probe reading of
        // 32 and 20, and the ripeness threshold 0.7.
        List<Component> lines = FarmStatus.lines(CycleState.BLOCKED, EnumSet.of(Problem.ARM_STALLED, Problem.NO_POWER),
                true, new ProbeReading(32, 20, true, true), 0.7);
        // The lines come out in this order: state, then ripeness, then problems. The problems are
        // listed no_power before arm_stalled.
        assertEquals(List.of("albevo.farm.status.blocked", FarmStatus.RIPE, "albevo.farm.problem.no_power",
                "albevo.farm.problem.arm_stalled"), CreateFarmTest.keys(lines));
        // 20 of 32 is 62.5 percent, shown rounded as 63. The threshold 0.7 is shown as 70.
        assertEquals(List.of(63, 70), List.of(((TranslatableContents) lines.get(1).getContents()).getArgs()));
        // A disabled farm shows only the disabled line, with no state or ripeness, so a null
        // reading is accepted.
        assertEquals(List.of(FarmStatus.DISABLED),
                CreateFarmTest.keys(FarmStatus.lines(CycleState.OUTBOUND, Set.of(), false, null, 0.7)));
    }
}
