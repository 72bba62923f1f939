/*
 * Job 11, the precision factory: PrecisionLayout's blocks placed turned at the hut; FactoryTicker's
 * steps put gold under the press, stock the deployers, start a golden sheet on the line, ask for
 * gold and parts, route a piece to its next station and collect the finished mechanism; once the
 * colony holds the stock target it stops starting work and calls a pickup. Then the rules:
 * stations, lines, the stock target and the request threshold, a finished item left on its depot
 * while the house is full, and the deployer top-up.
 */
package com.albevo.precision;

import static org.junit.jupiter.api.Assertions.*;

import com.albevo.TestHost;
import com.albevo.building.BuildingPrecisionFactory;
import com.albevo.building.ModBuildingsCC;
import com.google.common.reflect.TypeToken;
import com.ldtteam.structurize.api.RotationMirror;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.requestsystem.requestable.Stack;
import com.minecolonies.api.colony.requestsystem.requestable.deliveryman.Pickup;
import com.simibubi.create.*;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import com.simibubi.create.content.processing.sequenced.SequencedAssembly;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.junit.jupiter.api.Test;

/**
 * The tests use two huts at different offsets from the colony centre, so their layouts do not
 * overlap in the shared level.
 */
class PrecisionFactoryTest {

    /**
     * The same rotation is used to place the layout blocks, to create the building and to compute
     * PrecisionPositions. The computed positions only line up with the real blocks when all three
     * agree.
     */
    private static final RotationMirror TURN = RotationMirror.R90;

    /**
     * Looks up NeoForge's item-handler capability at pos with no side given.
     */
    private static IItemHandler at(BlockPos pos) {
        return TestHost.level().getCapability(Capabilities.ItemHandler.BLOCK, pos, null);
    }

    /**
     * Casts the contents of status line i to TranslatableContents. A line that is not translatable
     * would throw here.
     */
    private static TranslatableContents line(BuildingPrecisionFactory b, int i) {
        return (TranslatableContents) b.statusLines().get(i).getContents();
    }

    @Test
    void makesMechanismsUntilTheStockTarget() {
        IColony colony = TestHost.colony();
        ServerLevel level = TestHost.level();
        BlockPos hut = colony.getCenter().offset(9, 2, 9);
        // Each layout position is made relative to PrecisionLayout.HUT, rotated, then offset from
        // the hut. Each state is rotated the same way. Flag 3 is Block.UPDATE_ALL.
        PrecisionLayout.blocks(1).forEach((local, state) -> level.setBlock(
                hut.offset(TURN.applyToPos(local.subtract(PrecisionLayout.HUT))), TURN.applyToBlockState(state), 3));
        BuildingPrecisionFactory b = TestHost.building(colony, ModBuildingsCC.PRECISION_FACTORY, hut, 1, TURN);
        PrecisionPositions p = PrecisionPositions.of(1, hut, TURN);
        ((KineticBlockEntity) level.getBlockEntity(p.deployers().get(0).get(2))).setSpeed(16);
        IItemHandler inv = b.getItemHandlerCap();
        // The stock is set up as gold in slot 0, a golden sheet in slot 1, and ten of each of the
        // three parts in slots 2 to 4.
        inv.insertItem(0, new ItemStack(Items.GOLD_INGOT, 2), false);
        inv.insertItem(1, new ItemStack(AllItems.GOLDEN_SHEET.get(), 1), false);
        for (int k = 0; k < 3; k++) inv.insertItem(2 + k, new ItemStack(PrecisionDriver.part(k), 10), false);

        TestHost.tick(20);
        List<BlockPos> depots = p.depots().get(0);
        assertTrue(at(p.pressDepot()).getStackInSlot(0).is(Items.GOLD_INGOT));
        // The deployer holds 8 of its part after one pass. 10 parts were stocked, and the top-up
        // test below fills the hand to the same 8.
        assertEquals(8, at(p.deployers().get(0).get(1)).getStackInSlot(0).getCount());
        assertTrue(at(depots.get(0)).getStackInSlot(0).is(AllItems.GOLDEN_SHEET.get()));
        // Four Stack requests are open after the first pass.
        assertEquals(4, b.getOpenRequestsOfType(-1, TypeToken.of(Stack.class)).size());
        assertEquals("albevo.precisionfactory.status.making", line(b, 0).getKey());
        // Exactly two status lines are shown while the factory is making.
        assertEquals(2, b.statusLines().size());

        // Create's part: the first deployer works the sheet into step 1 of the assembly.
        ItemStack piece = new ItemStack(AllItems.INCOMPLETE_PRECISION_MECHANISM.get());
        // Gives the piece the sequenced-assembly data for the first step of Create's precision
        // mechanism recipe: step 1, progress 0.3.
        piece.set(AllDataComponents.SEQUENCED_ASSEMBLY,
                new SequencedAssembly(ResourceLocation.fromNamespaceAndPath("create", "precision_mechanism"), 1, 0.3f));
        at(depots.get(0)).extractItem(0, 1, false);
        at(depots.get(0)).insertItem(0, piece, false);
        TestHost.tick(20);
        // The piece has moved from the first depot to the second. This is the routing step.
        assertTrue(at(depots.get(0)).getStackInSlot(0).isEmpty());
        assertTrue(at(depots.get(1)).getStackInSlot(0).is(AllItems.INCOMPLETE_PRECISION_MECHANISM.get()));

        at(depots.get(1)).extractItem(0, 1, false);
        at(depots.get(1)).insertItem(0, new ItemStack(AllItems.PRECISION_MECHANISM.get()), false);
        TestHost.tick(20);
        assertEquals(1, line(b, 1).getArgs()[1]);

        // The colony now holds the target: no new work starts, and the stock is picked up.
        inv.insertItem(10, new ItemStack(AllItems.PRECISION_MECHANISM.get(), 15), false);
        TestHost.tick(20);
        assertEquals("albevo.precisionfactory.status.enough", line(b, 0).getKey());
        assertEquals(16, line(b, 0).getArgs()[0]);
        // A Pickup request opens once the target is held.
        assertFalse(b.getOpenRequestsOfType(-1, TypeToken.of(Pickup.class)).isEmpty());

        // A fresh building is produced and loaded from b's NBT. Its count of 1 shows that the
        // collected count survives saving and loading.
        BuildingPrecisionFactory loaded = (BuildingPrecisionFactory) ModBuildingsCC.PRECISION_FACTORY.get()
                .produceBuilding(hut, colony);
        loaded.deserializeNBT(level.registryAccess(), b.serializeNBT(level.registryAccess()));
        assertEquals(1, line(loaded, 1).getArgs()[1]);
    }

    @Test
    void stationsLinesTargetAndRequests() {
        // Out-of-range inputs, 5 and -1, both give station 2.
        assertEquals(2, PrecisionRules.station(5));
        assertEquals(2, PrecisionRules.station(-1));
        // Zero gives one line and 5 gives three lines.
        assertEquals(1, PrecisionRules.lines(0));
        assertEquals(3, PrecisionRules.lines(5));
        assertTrue(PrecisionRules.shouldMake(true, 15, 16));
        assertFalse(PrecisionRules.shouldMake(true, 16, 16));
        // The first flag being false, a target of 0, or stock that has reached the target each
        // stop work.
        assertFalse(PrecisionRules.shouldMake(true, 0, 0));
        assertFalse(PrecisionRules.shouldMake(false, 0, 16));
        // With a target of 16, a shortfall of 4 (12 held) is requested. A shortfall of 3 (13 held)
        // is not. Stock above the target, 20, also gives 0.
        assertEquals(4, PrecisionRules.toRequest(12, 16));
        assertEquals(0, PrecisionRules.toRequest(13, 16));
        assertEquals(0, PrecisionRules.toRequest(20, 16));
        assertEquals(Items.IRON_NUGGET, PrecisionDriver.part(2));
        ItemStack worked = new ItemStack(AllItems.GOLDEN_SHEET.get());
        // A golden sheet that carries sequenced-assembly data is work in progress, not a part. A
        // plain sheet is a part.
        worked.set(AllDataComponents.SEQUENCED_ASSEMBLY, new SequencedAssembly(null, 2, 0f));
        assertFalse(PrecisionDriver.isPart(worked));
        assertTrue(PrecisionDriver.isPart(new ItemStack(AllItems.GOLDEN_SHEET.get())));
    }

    @Test
    void aFinishedItemTheFullHouseRefusesStaysOnItsDepotUncounted() {
        IColony colony = TestHost.colony();
        ServerLevel level = TestHost.level();
        // This hut is at -20 on x, apart from the first test's hut at +9.
        BlockPos hut = colony.getCenter().offset(-20, 2, 9);
        PrecisionLayout.blocks(1).forEach((local, state) -> level.setBlock(
                hut.offset(TURN.applyToPos(local.subtract(PrecisionLayout.HUT))), TURN.applyToBlockState(state), 3));
        PrecisionPositions p = PrecisionPositions.of(1, hut, TURN);
        // A one-slot handler holding a full stack of cobblestone has no room for the mechanism.
        ItemStackHandler full = new ItemStackHandler(1);
        full.insertItem(0, new ItemStack(Items.COBBLESTONE, 64), false);
        // The finished mechanism goes on the third depot of the first line.
        at(p.depots().get(0).get(2)).insertItem(0, new ItemStack(AllItems.PRECISION_MECHANISM.get()), false);
        // The step is run twice. finished() stays 0 each time, so an item that cannot be moved is
        // not counted, and is not counted again on a second pass.
        for (int tick = 0; tick < 2; tick++) {
            assertEquals(0, PrecisionDriver.step(level, p, full, false, s -> false).finished());
        }
        assertTrue(at(p.depots().get(0).get(2)).getStackInSlot(0).is(AllItems.PRECISION_MECHANISM.get()));
    }

    @Test
    void deployerTopUpReturnsForeignItemsAndFillsTheHand() {
        IColony colony = TestHost.colony();
        BlockPos deployer = colony.getCenter().offset(3, 2, 3);
        TestHost.level().setBlock(deployer, AllBlocks.DEPLOYER.getDefaultState(), 3);
        at(deployer).insertItem(0, new ItemStack(Items.GOLD_INGOT, 3), false);
        // 10 cogwheels are split across two slots, and slot 2 is left empty to take the returned
        // gold.
        ItemStackHandler building = new ItemStackHandler(3);
        building.insertItem(0, new ItemStack(AllBlocks.COGWHEEL.asItem(), 5), false);
        building.insertItem(1, new ItemStack(AllBlocks.COGWHEEL.asItem(), 5), false);

        PrecisionDriver.topUp(TestHost.level(), deployer, AllBlocks.COGWHEEL.asItem(), building);
        // The hand went from three gold to eight cogwheels. The gold was not counted toward the
        // eight.
        assertEquals(8, at(deployer).getStackInSlot(0).getCount());
        // 10 cogwheels stocked minus the 8 now in the hand leaves 2, drawn across both slots.
        assertEquals(2, PrecisionDriver.count(building, AllBlocks.COGWHEEL.asItem()));
        // All three gold ingots came back to the building.
        assertEquals(3, PrecisionDriver.count(building, Items.GOLD_INGOT));
    }
}
