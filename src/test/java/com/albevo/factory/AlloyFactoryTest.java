/*
 * Job 9, the alloy factory: a level-1 layout placed by AlloyPlacer at the hut is stepped by
 * FactoryTicker; with the mixer turning it loads andesite and iron nugget sets into the basin,
 * asks for both, and racks the mixed alloy; the zinc switch cancels the iron nugget request, asks
 * by the alloy nugget tag instead and counts zinc nuggets. Then the rules: batches and refills by
 * level, when a basin is loaded, and the nugget choice.
 */
package com.albevo.factory;

import static org.junit.jupiter.api.Assertions.*;

import com.albevo.TestHost;
import com.albevo.building.BuildingAlloyFactory;
import com.albevo.building.ModBuildingsCC;
import com.albevo.factory.alloy.*;
import com.albevo.factory.alloy.layout.*;
import com.albevo.factory.alloy.place.AlloyPlacer;
import com.google.common.reflect.TypeToken;
import com.ldtteam.structurize.api.RotationMirror;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.requestsystem.requestable.RequestTag;
import com.minecolonies.api.colony.requestsystem.requestable.Stack;
import com.simibubi.create.AllItems;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import com.simibubi.create.content.processing.basin.BasinBlockEntity;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.*;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.junit.jupiter.api.Test;

class AlloyFactoryTest {

    /**
     * Lists the items of the building's open Stack requests in the order they are returned; tag
     * requests are left out.
     */
    private static List<Item> stacksAsked(BuildingAlloyFactory b) {
        return b.getOpenRequestsOfType(-1, TypeToken.of(Stack.class)).stream()
                .map(r -> ((Stack) r.getRequest()).getStack().getItem()).toList();
    }

    private static String firstKey(BuildingAlloyFactory b, int line) {
        // Reads the translation key of the status line at the given index.
        return ((TranslatableContents) b.statusLines().get(line).getContents()).getKey();
    }

    @Test
    void mixesAsksForInputsAndSwitchesToZinc() {
        IColony colony = TestHost.colony();
        ServerLevel level = TestHost.level();
        BlockPos hut = colony.getCenter().offset(6, 2, 6);
        AlloyLayout layout = AlloyLayout.of(1);
        AlloyCell h = layout.cells(AlloyPart.HUT).get(0);
        // The origin is the hut minus the hut cell's offset, so the layout's hut cell lands
        // exactly on hut.
        AlloyPlacer.placeInWorld(level, hut.offset(-h.x(), -h.y(), -h.z()), layout);
        BuildingAlloyFactory b = TestHost.building(colony, ModBuildingsCC.ALLOY_FACTORY, hut, 1, RotationMirror.NONE);
        // Positions are derived from the same level, hut and rotation used for placing, so they
        // match the placed blocks.
        AlloyPositions p = AlloyPositions.of(1, hut, RotationMirror.NONE);
        ((KineticBlockEntity) level.getBlockEntity(p.mixer())).setSpeed(16);
        // Slots 0 to 2 get 10 andesite, 10 iron nuggets and 5 zinc nuggets.
        IItemHandler inv = b.getItemHandlerCap();
        inv.insertItem(0, new ItemStack(Items.ANDESITE, 10), false);
        inv.insertItem(1, new ItemStack(Items.IRON_NUGGET, 10), false);
        inv.insertItem(2, new ItemStack(AllItems.ZINC_NUGGET.get(), 5), false);

        TestHost.tick(20);
        BasinBlockEntity basin = (BasinBlockEntity) level.getBlockEntity(p.basin());
        // One level-1 batch is 8 sets. With zinc off, all 8 nuggets are iron even though zinc is
        // in stock.
        assertEquals(8, AlloyLogistics.count(basin.getInputInventory(), s -> s.is(Items.IRON_NUGGET)));
        // Only andesite and iron nuggets are asked for; zinc is not requested while it is switched
        // off.
        assertEquals(List.of(Items.ANDESITE, Items.IRON_NUGGET), stacksAsked(b));
        assertEquals("albevo.alloy.status.running", firstKey(b, 0));
        assertEquals("albevo.alloy.status.zinc_off", firstKey(b, 2));

        // The mixer turns the sets into alloy; the next step racks it and refills the empty basin.
        for (int i = 0; i < 9; i++) basin.getInputInventory().extractItem(i, 64, false);
        basin.getOutputInventory().insertItem(0, new ItemStack(AllItems.ANDESITE_ALLOY.get(), 8), false);
        TestHost.tick(20);
        IItemHandler rack = level.getCapability(Capabilities.ItemHandler.BLOCK, p.rack(), null);
        assertEquals(8, AlloyLogistics.count(rack, AlloyLogistics::isAlloy));
        // What is left, 10 - 8 = 2 andesite and 2 iron nuggets, gives the refill 2 sets.
        assertEquals(2, AlloyLogistics.count(basin.getInputInventory(), s -> s.is(Items.ANDESITE)));

        b.toggleSecondary();
        assertEquals(1, b.secondaryState());
        // Turning the switch on cancels the iron nugget request, so only the andesite stack
        // request is left.
        assertEquals(List.of(Items.ANDESITE), stacksAsked(b));
        RequestTag tag = (RequestTag) b.getOpenRequestsOfType(-1, TypeToken.of(RequestTag.class)).get(0).getRequest();
        // The nugget request now asks by the alloy nugget tag instead of a single item.
        assertEquals(AlloyLogistics.ALLOY_NUGGETS, tag.getTag());
        assertEquals("albevo.alloy.status.zinc_on", firstKey(b, 2));

        BuildingAlloyFactory loaded = (BuildingAlloyFactory) ModBuildingsCC.ALLOY_FACTORY.get().produceBuilding(hut, colony);
        // The switch survives an NBT round trip into a building newly produced at the same hut.
        loaded.deserializeNBT(level.registryAccess(), b.serializeNBT(level.registryAccess()));
        assertTrue(loaded.zincAllowed());
    }

    @Test
    void batchesRefillsAndWhenToLoad() {
        // Level 1 makes batches of 8 and level 3 batches of 32.
        assertEquals(8, AlloyRules.batch(1));
        assertEquals(32, AlloyRules.batch(3));
        // Level 0 is rejected.
        assertThrows(IllegalArgumentException.class, () -> AlloyRules.refill(0));
        assertTrue(AlloyRules.shouldRequest(63, false, 2));
        // The same call with the second argument true asks for nothing.
        assertFalse(AlloyRules.shouldRequest(63, true, 2));
        assertEquals(256, AlloyRules.requestSize(63, 2));
        // Of the four argument sets, only false, true, 0 allows a load.
        assertTrue(AlloyRules.shouldLoad(false, true, 0));
        assertFalse(AlloyRules.shouldLoad(false, true, 1));
        assertFalse(AlloyRules.shouldLoad(true, true, 0));
        assertFalse(AlloyRules.shouldLoad(false, false, 0));
        // Problems are listed in this fixed order, which the string comparison depends on.
        assertEquals("[NO_ROTATION, WAITING_FOR_NUGGETS, MANUAL_BLOCKS_PENDING]",
                AlloyRules.problems(false, false, true, false, 3).toString());
    }

    @Test
    void ironNuggetsFirstZincOnlyWhenSwitchedOn() {
        // Slots hold 5 andesite, 5 zinc nuggets and 2 iron nuggets.
        ItemStackHandler from = new ItemStackHandler(3);
        from.insertItem(0, new ItemStack(Items.ANDESITE, 5), false);
        from.insertItem(1, new ItemStack(AllItems.ZINC_NUGGET.get(), 5), false);
        from.insertItem(2, new ItemStack(Items.IRON_NUGGET, 2), false);
        // Without zinc only the 2 iron nuggets count, giving 2 sets. With zinc there are 7
        // nuggets, so the 5 andesite limit it to 5 sets.
        assertEquals(2, AlloyLogistics.sets(from, false));
        assertEquals(5, AlloyLogistics.sets(from, true));

        ItemStackHandler basin = new ItemStackHandler(4);
        // The 3 sets use both iron nuggets first and then one zinc nugget.
        assertEquals(3, AlloyLogistics.loadSets(from, basin, 3, true));
        assertEquals(0, from.getStackInSlot(2).getCount());
        assertEquals(4, from.getStackInSlot(1).getCount());
        // With zinc off and no iron left, no set can be loaded.
        assertEquals(0, AlloyLogistics.loadSets(from, basin, 3, false));
    }
}
