/*
 * Job 10, the brass factory: BrassLayout's blocks placed half-turned at the hut; FactoryTicker's
 * step feeds the blaze burner from the fuel chosen in the fuel tab, loads copper and zinc into the
 * hot basin, wakes the mixer, asks for fuel and both ingots, and racks the mixed brass. Then the
 * driver's decisions: a cold burner keeps its basin unloaded, and the set moves stop at the
 * scarcer metal.
 */
package com.albevo.brass;

import static org.junit.jupiter.api.Assertions.*;

import com.albevo.TestHost;
import com.albevo.building.BuildingBrassFactory;
import com.albevo.building.ModBuildingsCC;
import com.albevo.factory.alloy.AlloyLogistics;
import com.google.common.reflect.TypeToken;
import com.ldtteam.structurize.api.RotationMirror;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.requestsystem.requestable.Stack;
import com.minecolonies.api.colony.requestsystem.requestable.StackList;
import com.minecolonies.api.crafting.ItemStorage;
import com.minecolonies.core.colony.buildings.modules.BuildingModules;
import com.simibubi.create.AllItems;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import com.simibubi.create.content.kinetics.mixer.MechanicalMixerBlockEntity;
import com.simibubi.create.content.processing.basin.BasinBlockEntity;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.*;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.junit.jupiter.api.Test;

class BrassFactoryTest {

    /**
     * The half turn shared by the placement and by Positions.of, so the blocks set in the world
     * and the positions the driver reads stay in step.
     */
    private static final RotationMirror TURN = RotationMirror.R180;

    /** Places the level's blocks so the layout's hut lands on {@code hut}, turned by {@link #TURN}. */
    private static BrassDriver.Positions place(BlockPos hut, int level) {
        ServerLevel world = TestHost.level();
        // Each layout block is first made relative to the layout's hut, then rotated by TURN and
        // offset onto the given hut; flag 3 updates neighbours and sends the change to clients.
        BrassLayout.blocks(level).forEach((local, state) -> world.setBlock(
                hut.offset(TURN.applyToPos(local.subtract(BrassLayout.hut()))), TURN.applyToBlockState(state), 3));
        // The positions come from the same level, hut and turn as the placed blocks, and the mixer
        // is then given speed 16 so it can turn.
        BrassDriver.Positions p = BrassDriver.Positions.of(level, hut, TURN);
        ((KineticBlockEntity) world.getBlockEntity(p.machine().mixer())).setSpeed(16);
        return p;
    }

    /**
     * Every line is cast to TranslatableContents, so a literal component would throw
     * ClassCastException; the keys keep the lines' order.
     */
    private static List<String> keys(List<Component> lines) {
        return lines.stream().map(c -> ((TranslatableContents) c.getContents()).getKey()).toList();
    }

    @Test
    void heatsLoadsMixesAndAsks() {
        IColony colony = TestHost.colony();
        ServerLevel level = TestHost.level();
        BlockPos hut = colony.getCenter().offset(6, 2, 6);
        BrassDriver.Positions p = place(hut, 1);
        BuildingBrassFactory b = TestHost.building(colony, ModBuildingsCC.BRASS_FACTORY, hut, 1, TURN);
        Item planks = Blocks.OAK_PLANKS.asItem();
        // Planks are listed in the fuel tab, which makes them a fuel the step may feed to the
        // burner.
        b.getModule(BuildingModules.ITEMLIST_FUEL).addItem(new ItemStorage(new ItemStack(planks)));
        IItemHandler inv = b.getItemHandlerCap();
        inv.insertItem(0, new ItemStack(planks, 4), false);
        inv.insertItem(1, new ItemStack(Items.COPPER_INGOT, 10), false);
        inv.insertItem(2, new ItemStack(AllItems.ZINC_INGOT.get(), 10), false);

        // After 20 ticks, 8 of the 10 copper sit in the basin, and the planks drop from 4 to 3, so
        // one plank left the building's inventory.
        TestHost.tick(20);
        BasinBlockEntity basin = (BasinBlockEntity) level.getBlockEntity(p.machine().basin());
        assertEquals(8, AlloyLogistics.count(basin.getInputInventory(), s -> s.is(Items.COPPER_INGOT)));
        assertEquals(3, AlloyLogistics.count(inv, s -> s.is(planks)));
        MechanicalMixerBlockEntity mixer = (MechanicalMixerBlockEntity) level.getBlockEntity(p.machine().mixer());
        // A scheduled basin check shows the mixer was woken.
        assertTrue(mixer.basinChecker.getScheduledCount() > 0);
        // One list request and two single-stack requests are expected, with copper asked before
        // zinc.
        assertEquals(1, b.getOpenRequestsOfType(-1, TypeToken.of(StackList.class)).size());
        assertEquals(List.of(Items.COPPER_INGOT, AllItems.ZINC_INGOT.get()),
                b.getOpenRequestsOfType(-1, TypeToken.of(Stack.class)).stream()
                        .map(r -> ((Stack) r.getRequest()).getStack().getItem()).toList());
        // The status keys are checked in their exact order: running, output, burners.
        assertEquals(List.of("albevo.brass.status.running", "albevo.brass.status.output",
                "albevo.brass.status.burners"), keys(b.statusLines()));

        // Emptying all nine input slots and putting 8 brass in the output stands for a finished
        // mix.
        for (int i = 0; i < 9; i++) basin.getInputInventory().extractItem(i, 64, false);
        basin.getOutputInventory().insertItem(0, new ItemStack(AllItems.BRASS_INGOT.get(), 8), false);
        // The second step racks the 8 brass and loads the remaining zinc: 10 inserted minus 8
        // loaded earlier leaves 2.
        TestHost.tick(20);
        IItemHandler rack = level.getCapability(Capabilities.ItemHandler.BLOCK, p.machine().rack(), null);
        assertEquals(8, AlloyLogistics.count(rack, BrassDriver::isBrass));
        assertEquals(2, AlloyLogistics.count(basin.getInputInventory(), s -> s.is(AllItems.ZINC_INGOT.get())));
    }

    @Test
    void coldBurnerKeepsItsBasinEmpty() {
        IColony colony = TestHost.colony();
        // The level 3 layout is placed, which gives the driver two burners.
        BrassDriver.Positions p = place(colony.getCenter().offset(6, 2, 6), 3);
        // A plain three-slot handler is passed to the step as the building inventory, holding 10
        // copper and 10 zinc.
        ItemStackHandler building = new ItemStackHandler(3);
        building.insertItem(0, new ItemStack(Items.COPPER_INGOT, 10), false);
        building.insertItem(1, new ItemStack(AllItems.ZINC_INGOT.get(), 10), false);

        // No burner is heated, so no set is loaded and all 10 copper stay in the handler.
        BrassDriver.Reading r = BrassDriver.step(TestHost.level(), p, building, true, false, 3, s -> false);
        assertEquals(2, r.burners());
        assertEquals(0, r.heated());
        assertEquals(0, r.setsInBasin());
        assertEquals(10, r.copper());
        // Burner 1 sits directly below basin 1.
        assertEquals(p.machine().basins().get(1).below(), p.burners().get(1));
    }

    @Test
    void setsStopAtTheScarcerMetal() {
        // With 10 copper and 2 zinc and room for 4 sets, zinc limits the load to 2 sets, so copper
        // drops from 10 to 8.
        ItemStackHandler from = new ItemStackHandler(2);
        from.insertItem(0, new ItemStack(Items.COPPER_INGOT, 10), false);
        from.insertItem(1, new ItemStack(AllItems.ZINC_INGOT.get(), 2), false);
        ItemStackHandler basin = new ItemStackHandler(2);
        assertEquals(2, BrassDriver.loadSets(from, basin, 4));
        assertEquals(8, from.getStackInSlot(0).getCount());
        // A basin whose only slot holds 64 copper takes nothing: 0 sets are loaded and the source
        // keeps its 8 copper.
        ItemStackHandler full = new ItemStackHandler(1);
        full.insertItem(0, new ItemStack(Items.COPPER_INGOT, 64), false);
        assertEquals(0, BrassDriver.loadSets(from, full, 4));
        assertEquals(8, from.getStackInSlot(0).getCount());
    }
}
