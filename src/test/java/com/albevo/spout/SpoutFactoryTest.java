/*
 * Job 12, the spout factory: SpoutFactoryLayout's blocks placed turned at the hut, a tank of lava,
 * and blaze cake bases ticked on in the inputs list tab; FactoryTicker's steps top the spout up,
 * put a base on the depot, order as many bases as the lava covers, and take the filled cake back;
 * unticking the base in the tab stops new work and calls a pickup, and the view reads the lines
 * and the tab's list back. Then the rules: request batches, pickups, the allow list and the
 * spout top-up with another fluid.
 */
package com.albevo.spout;

import static org.junit.jupiter.api.Assertions.*;

import com.albevo.TestHost;
import com.albevo.building.*;
import com.google.common.reflect.TypeToken;
import com.ldtteam.structurize.api.RotationMirror;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.requestsystem.requestable.Stack;
import com.minecolonies.api.colony.requestsystem.requestable.deliveryman.Pickup;
import com.minecolonies.api.crafting.ItemStorage;
import com.minecolonies.core.colony.buildings.moduleviews.ItemListModuleView;
import com.minecolonies.core.colony.buildings.modules.ItemListModule;
import com.simibubi.create.AllItems;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import com.simibubi.create.foundation.fluid.SmartFluidTank;

import io.netty.buffer.Unpooled;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.items.IItemHandler;

import org.junit.jupiter.api.Test;

/**
 * The main test's hut sits at (9,2,9) from the centre. The tab test builds its own hut at (3,1,3).
 */
class SpoutFactoryTest {

    /**
     * One rotation is shared by the layout placement, the building and SpoutFactoryPositions, so
     * the computed positions match the placed blocks.
     */
    private static final RotationMirror TURN = RotationMirror.R270;

    /**
     * Reads the translation key of each status line. A line that is not translatable would throw
     * on the cast.
     */
    private static List<String> keys(BuildingSpoutFactory b) {
        return b.statusLines().stream().map(c -> ((TranslatableContents) c.getContents()).getKey()).toList();
    }

    @Test
    void fillsWhatTheTabAllowsOrdersByTheTankAndHandsBack() {
        IColony colony = TestHost.colony();
        ServerLevel level = TestHost.level();
        BlockPos hut = colony.getCenter().offset(9, 2, 9);
        // Each layout position is shifted from SpoutFactoryLayout.HUT to the hut, rotated, and
        // placed with flag 3, which is Block.UPDATE_ALL. Each state is rotated too.
        SpoutFactoryLayout.blocks(1).forEach((local, state) -> level.setBlock(
                hut.offset(TURN.applyToPos(local.subtract(SpoutFactoryLayout.HUT))), TURN.applyToBlockState(state), 3));
        BuildingSpoutFactory b = TestHost.building(colony, ModBuildingsCC.SPOUT_FACTORY, hut, 1, TURN);
        SpoutFactoryPositions p = SpoutFactoryPositions.of(1, hut, TURN);
        ((KineticBlockEntity) level.getBlockEntity(p.pump())).setSpeed(16);
        level.getCapability(Capabilities.FluidHandler.BLOCK, p.tank(), null)
                .fill(new FluidStack(Fluids.LAVA, 9000), IFluidHandler.FluidAction.EXECUTE);
        // SPOUT_INPUTS is the item-list tab. Adding the base to it ticks the base on as an input.
        ItemListModule tab = b.getModule(ModBuildingsCC.SPOUT_INPUTS);
        ItemStorage base = new ItemStorage(new ItemStack(AllItems.BLAZE_CAKE_BASE.get()));
        tab.addItem(base);
        IItemHandler inv = b.getItemHandlerCap();
        // There are three bases in slot 0 and two glass bottles in slot 1.
        inv.insertItem(0, new ItemStack(AllItems.BLAZE_CAKE_BASE.get(), 3), false);
        inv.insertItem(1, new ItemStack(Items.GLASS_BOTTLE, 2), false);

        TestHost.tick(20);
        IItemHandler depot = level.getCapability(Capabilities.ItemHandler.BLOCK, p.depots().get(0), null);
        assertTrue(depot.getStackInSlot(0).is(AllItems.BLAZE_CAKE_BASE.get()));
        // The first open Stack request is for bases, for 16 of them.
        Stack asked = (Stack) b.getOpenRequestsOfType(-1, TypeToken.of(Stack.class)).get(0).getRequest();
        assertTrue(asked.getStack().is(AllItems.BLAZE_CAKE_BASE.get()));
        assertEquals(16, asked.getCount());
        // Exactly three status lines are shown, in this order.
        assertEquals(List.of("albevo.spoutfactory.status.running", "albevo.spoutfactory.status.tank",
                "albevo.spoutfactory.status.filling"), keys(b));

        // Create's part: the spout fills the base; the next step hands the cake back.
        depot.extractItem(0, 1, false);
        depot.insertItem(0, new ItemStack(AllItems.BLAZE_CAKE.get()), false);
        TestHost.tick(20);
        // One cake is counted in the building's own inventory, so the cake was collected from the
        // depot.
        assertEquals(1, com.albevo.factory.andesite.AndesiteLogistics.count(inv, AllItems.BLAZE_CAKE.get()));
        // No pickup is asked for while the base is still an allowed input.
        assertTrue(b.getOpenRequestsOfType(-1, TypeToken.of(Pickup.class)).isEmpty());

        // Unticked in the tab, the bases are no longer inputs: nothing starts and the rest goes out.
        tab.removeItem(base);
        TestHost.tick(20);
        // With the base unticked, the depot stays empty, so no new base was put down.
        assertTrue(depot.getStackInSlot(0).isEmpty());
        assertFalse(b.getOpenRequestsOfType(-1, TypeToken.of(Pickup.class)).isEmpty());

        // RegistryAccess.EMPTY is enough for this buffer, because only the view data is
        // round-tripped.
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), RegistryAccess.EMPTY);
        b.serializeToView(buf, true);
        // The view is made with a null colony and filled only from the buffer.
        BuildingCreateFarmView view = (BuildingCreateFarmView) ModBuildingsCC.SPOUT_FACTORY.get().produceBuildingView(hut, null);
        view.deserialize(buf);
        assertEquals(b.statusLines(), view.data().lines());
        // Finds the list module view whose id is SpoutInputs.LIST_ID. orElseThrow fails the test
        // if the view has no such module.
        ItemListModuleView tabView = view.getAllModuleViews().stream().filter(m -> m instanceof ItemListModuleView v
                && v.getId().equals(SpoutInputs.LIST_ID)).map(m -> (ItemListModuleView) m).findFirst().orElseThrow();
        // The view's list equals the tab's list, which no longer contains the base after
        // removeItem.
        assertEquals(List.copyOf(tab.getList()), tabView.getList());
        // The selectable items in the view are exactly SpoutInputs.choices().
        assertEquals(SpoutInputs.choices(), tabView.getAllItems());
    }

    @Test
    void requestBatchesAndPickups() {
        // A level of 5000 at 250 per item asks for 16, and 20000 asks for 64. 3000 asks for
        // nothing, and a negative per-item amount also gives 0.
        assertEquals(16, SpoutRules.toRequest(5000, 250));
        assertEquals(64, SpoutRules.toRequest(20000, 250));
        assertEquals(0, SpoutRules.toRequest(3000, 250));
        assertEquals(0, SpoutRules.toRequest(5000, -1));
        // A true second argument blocks a pickup even at 20. With a true third argument, a pickup
        // starts at 16 but not at 15. With both false, a pickup starts at 1 but not at 0.
        assertFalse(SpoutRules.shouldPickUp(20, true, false));
        assertFalse(SpoutRules.shouldPickUp(0, false, false));
        assertFalse(SpoutRules.shouldPickUp(15, false, true));
        assertTrue(SpoutRules.shouldPickUp(16, false, true));
        assertTrue(SpoutRules.shouldPickUp(1, false, false));
    }

    @Test
    void theTabNarrowsTheChoicesOnly() {
        IColony colony = TestHost.colony();
        // This building has no layout blocks placed; only the inputs tab is used.
        BuildingSpoutFactory b = TestHost.building(colony, ModBuildingsCC.SPOUT_FACTORY,
                colony.getCenter().offset(3, 1, 3), 1, RotationMirror.NONE);
        // Apple is allowed with the tab empty and a count of 5, while bread is not. The choices
        // decide what can be allowed, and the count does not matter.
        assertTrue(SpoutInputs.allowed(b, new ItemStack(Items.APPLE, 5)));
        assertFalse(SpoutInputs.allowed(b, new ItemStack(Items.BREAD)));
        b.getModule(ModBuildingsCC.SPOUT_INPUTS).addItem(new ItemStorage(new ItemStack(Items.FLINT)));
        // Adding flint to the tab does not allow it. The tab can only narrow the choices, never
        // add to them.
        assertFalse(SpoutInputs.allowed(b, new ItemStack(Items.FLINT)));
        // An empty stack is never allowed.
        assertFalse(SpoutInputs.allowed(b, ItemStack.EMPTY));
    }

    @Test
    void spoutWithAnotherFluidIsRefilledWithTheTanksFluid() {
        // These are standalone tanks with change callbacks that do nothing, so topUp is tested
        // without a level.
        SmartFluidTank tank = new SmartFluidTank(8000, () -> { });
        tank.fill(new FluidStack(Fluids.LAVA, 4000), IFluidHandler.FluidAction.EXECUTE);
        SmartFluidTank spout = new SmartFluidTank(1000, () -> { });
        spout.fill(new FluidStack(Fluids.WATER, 400), IFluidHandler.FluidAction.EXECUTE);
        SpoutFactoryDriver.topUp(tank, spout);
        // The spout now holds lava, not water.
        assertTrue(spout.getFluid().getFluid().isSame(Fluids.LAVA));
        assertEquals(1000, spout.getFluidAmount());
        // The spout was filled to its full 1000 from the tank, taking 4000 down to 3000. The 400
        // of water was discarded, not kept.
        assertEquals(3000, tank.getFluidAmount());
    }
}
