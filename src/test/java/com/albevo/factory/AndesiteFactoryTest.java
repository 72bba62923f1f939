/*
 * Job 8, the andesite factory: a level-1 layout placed by AndesitePlacer at the hut is stepped by
 * FactoryTicker; with the press turning and lava in the basin it loads a flint/gravel set, asks
 * for flint and gravel, racks the pressed andesite, and reports a basin without lava. Then the
 * rules: sets per step by level, the lava room left for a level-3 press and the problem flags.
 */
package com.albevo.factory;

import static org.junit.jupiter.api.Assertions.*;

import com.albevo.TestHost;
import com.albevo.building.BuildingAndesiteFactory;
import com.albevo.building.ModBuildingsCC;
import com.albevo.factory.andesite.*;
import com.albevo.factory.andesite.layout.*;
import com.albevo.factory.andesite.place.AndesitePlacer;
import com.google.common.reflect.TypeToken;
import com.ldtteam.structurize.api.RotationMirror;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.requestsystem.requestable.Stack;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import com.simibubi.create.content.processing.basin.BasinBlockEntity;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.*;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.junit.jupiter.api.Test;

class AndesiteFactoryTest {

    /**
     * Reads the translation key of each status line, keeping their order.
     */
    private static List<String> keys(List<Component> lines) {
        return lines.stream().map(c -> ((TranslatableContents) c.getContents()).getKey()).toList();
    }

    /** Places the layout with its hut cell on {@code hut}; the press turns and the basin holds lava. */
    private static AndesitePositions place(BlockPos hut, int level, int lavaMb) {
        ServerLevel world = TestHost.level();
        AndesiteLayout layout = AndesiteLayout.of(level);
        AndesiteCell h = layout.cells(AndesitePart.HUT).get(0);
        // Offsetting by the negated hut cell puts the layout's hut cell on hut.
        AndesitePlacer.placeInWorld(world, hut.offset(-h.x(), -h.y(), -h.z()), layout);
        AndesitePositions p = AndesitePositions.of(level, hut, RotationMirror.NONE);
        ((KineticBlockEntity) world.getBlockEntity(p.press())).setSpeed(16);
        // Lava goes in through the basin's fluid capability and is executed, not simulated.
        world.getCapability(Capabilities.FluidHandler.BLOCK, p.basin(), null)
                .fill(new FluidStack(Fluids.LAVA, lavaMb), IFluidHandler.FluidAction.EXECUTE);
        return p;
    }

    private static List<Item> asked(BuildingAndesiteFactory b) {
        // Only the items of open Stack requests are collected.
        return b.getOpenRequestsOfType(-1, TypeToken.of(Stack.class)).stream()
                .map(r -> ((Stack) r.getRequest()).getStack().getItem()).toList();
    }

    @Test
    void loadsSetsRacksAndesiteAndAsksForInputs() {
        IColony colony = TestHost.colony();
        ServerLevel level = TestHost.level();
        BlockPos hut = colony.getCenter().offset(6, 2, 6);
        AndesitePositions p = place(hut, 1, 1000);
        BuildingAndesiteFactory b = TestHost.building(colony, ModBuildingsCC.ANDESITE_FACTORY, hut, 1, RotationMirror.NONE);
        b.getItemHandlerCap().insertItem(0, new ItemStack(Items.FLINT, 10), false);
        // The building gets 10 flint in slot 0 and 5 gravel in slot 1.
        b.getItemHandlerCap().insertItem(1, new ItemStack(Items.GRAVEL, 5), false);

        TestHost.tick(20);
        IItemHandler basin = level.getCapability(Capabilities.ItemHandler.BLOCK, p.basin(), null);
        // One loaded set is 2 flint plus 1 gravel.
        assertEquals(2, AndesiteLogistics.count(basin, Items.FLINT));
        assertEquals(1, AndesiteLogistics.count(basin, Items.GRAVEL));
        // Both inputs are asked for; containsAll leaves their order unchecked.
        assertTrue(asked(b).containsAll(List.of(Items.FLINT, Items.GRAVEL)));
        // A running factory shows three status lines in this order.
        assertEquals(List.of("albevo.andesite.status.running", "albevo.andesite.status.output",
                "albevo.andesite.status.lava"), keys(b.statusLines()));

        // The press works the set and drinks the lava; its andesite goes to the rack on the next step.
        BasinBlockEntity be = (BasinBlockEntity) level.getBlockEntity(p.basin());
        // Emptying the inputs, adding 2 andesite and draining the 1000 mb stand for one pressing.
        be.getInputInventory().extractItem(0, 64, false);
        be.getInputInventory().extractItem(1, 64, false);
        be.getOutputInventory().insertItem(0, new ItemStack(Items.ANDESITE, 2), false);
        be.getInputTanks()[0].drain(1000, IFluidHandler.FluidAction.EXECUTE);
        TestHost.tick(20);
        IItemHandler rack = level.getCapability(Capabilities.ItemHandler.BLOCK, p.rack(), null);
        // The next step moves the 2 andesite to the rack.
        assertEquals(2, AndesiteLogistics.count(rack, Items.ANDESITE));
        // After the second step flint is still asked for only once, so the open request is not
        // repeated.
        assertEquals(1, asked(b).stream().filter(i -> i == Items.FLINT).count());
        List<String> shown = keys(b.statusLines());
        assertEquals("albevo.andesite.status.stopped", shown.get(0));
        // With the basin now dry, no_lava shows and the status turns to stopped.
        assertTrue(shown.contains("albevo.andesite.problem.no_lava"));
    }

    @Test
    void levelThreePressLoadsOnlyWhatLavaCoversBeyondPendingSets() {
        IColony colony = TestHost.colony();
        BlockPos hut = colony.getCenter().offset(6, 2, 6);
        // Level 3 with only 250 mb of lava, and the basin below already holds one set of 2 flint
        // and 1 gravel.
        AndesitePositions p = place(hut, 3, 250);
        ItemStackHandler building = new ItemStackHandler(4);
        building.insertItem(0, new ItemStack(Items.FLINT, 20), false);
        building.insertItem(1, new ItemStack(Items.GRAVEL, 20), false);
        IItemHandler basin = TestHost.level().getCapability(Capabilities.ItemHandler.BLOCK, p.basin(), null);
        basin.insertItem(0, new ItemStack(Items.FLINT, 2), false);
        basin.insertItem(1, new ItemStack(Items.GRAVEL, 1), false);

        // Level 3 with the fourth argument true is the running case.
        AndesiteDriver.Reading r = AndesiteDriver.step(TestHost.level(), p, building, true, false, 3, 0);
        // With one set already waiting in the basin, the lava allows just one more.
        assertEquals(1, r.loaded());
        assertEquals(250, r.lavaMb());
        // Loading that set leaves 20 - 2 = 18 flint in the building.
        assertEquals(18, r.flint());
        // Switched off, nothing more is loaded.
        assertEquals(0, AndesiteDriver.step(TestHost.level(), p, building, false, false, 3, 1).loaded());
    }

    @Test
    void setsPerStepAndRefillsByLevel() {
        // At level 1, 4 gives one set and 5 gives none; at 5, level 2 gives one and level 3 gives
        // two.
        assertEquals(1, AndesiteRules.setsThisStep(1, 4));
        assertEquals(0, AndesiteRules.setsThisStep(1, 5));
        assertEquals(1, AndesiteRules.setsThisStep(2, 5));
        assertEquals(2, AndesiteRules.setsThisStep(3, 5));
        // Level 4 is outside the range and is rejected.
        assertThrows(IllegalArgumentException.class, () -> AndesiteRules.setsThisStep(4, 0));
        // Level 0 has no flint refill.
        assertThrows(IllegalArgumentException.class, () -> AndesiteRules.flintRefill(0));
        assertTrue(AndesiteRules.shouldRequestFlint(127, false, 2));
        assertFalse(AndesiteRules.shouldRequestGravel(64, false, 3));
        // Flags are listed in this order whatever inputs trigger them.
        assertEquals("[NO_ROTATION, WAITING_FOR_GRAVEL, MANUAL_BLOCKS_PENDING]",
                AndesiteRules.problems(false, true, false, true, false, 1).toString());
        assertEquals("[NO_LAVA, WAITING_FOR_FLINT, OUTPUT_FULL]",
                AndesiteRules.problems(true, false, true, false, true, 0).toString());
    }
}
