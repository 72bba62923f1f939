/*
 * Job 15, the fluid hub: a hub built from FluidHubLayout (turned), stepped by FactoryTicker,
 * reports its tank and pumps; during construction it drains the tank into its reserve, which is
 * saved to NBT and poured back afterwards; the store and supply switches power their controllers
 * and reach the view. Then the driver's problem rules and its reserve edge cases.
 */
package com.albevo.fluidhub;

import static org.junit.jupiter.api.Assertions.*;

import com.albevo.TestHost;
import com.albevo.block.FactoryControllerBlock;
import com.albevo.building.BuildingFluidHub;
import com.albevo.building.BuildingFluidHubView;
import com.albevo.building.ModBuildingsCC;
import com.albevo.fluidhub.FluidHubDriver.Problem;
import com.ldtteam.structurize.api.RotationMirror;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.workorders.WorkOrderType;
import com.minecolonies.core.colony.workorders.WorkOrderBuilding;
import com.simibubi.create.AllBlocks;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import io.netty.buffer.Unpooled;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

import org.junit.jupiter.api.Test;

/**
 * Two tests: the first runs a whole hub through ticks and a work order and checks its status
 * lines, saved state and view; the second calls FluidHubDriver.step directly on blocks placed by
 * hand.
 */
class FluidHubTest {
    /**
     * Prefix shared by the hub's status keys; each expected line below is one of these keys
     * followed by its arguments in brackets.
     */
    private static final String S = "albevo.fluidhub.status.";
    /**
     * The water key as it appears as the first argument of the holds and kept lines.
     */
    private static final String WATER = "fluid_type.minecraft.water";

    @Test
    void hubKeepsItsFluidThroughConstructionAndObeysItsSwitches() {
        final IColony colony = TestHost.colony();
        final ServerLevel level = TestHost.level();
        final BlockPos hut = colony.getCenter();
        // A quarter turn other than NONE means both the placement loop and Positions.of must turn
        // the layout offsets the same way for the pumps and tank to be found.
        final RotationMirror rm = RotationMirror.R270;
        final BuildingFluidHub hub = TestHost.building(colony, ModBuildingsCC.FLUID_HUB, hut, 1, rm);
        // The hut block is skipped because TestHost.building already stands there; every other
        // block is placed the same way.
        FluidHubLayout.blocks(1).forEach((pos, state) -> { // as Structurize places it, the hut aside
            if (!pos.equals(FluidHubLayout.HUT)) {
                // Each layout position is made relative to the hut, turned by rm, and added to the
                // hut's world position, and the state is turned too so directional blocks face the
                // right way; flag 3 updates neighbours and sends the change to clients.
                level.setBlock(hut.offset(rm.applyToPos(pos.subtract(FluidHubLayout.HUT))), rm.applyToBlockState(state), 3);
            }
        });
        // Positions.of applies the same offsets and rotation, so p names the blocks just placed.
        final var p = FluidHubDriver.Positions.of(hut, rm);
        ((KineticBlockEntity) level.getBlockEntity(p.storePump())).setSpeed(-8);
        ((KineticBlockEntity) level.getBlockEntity(p.supplyPump())).setSpeed(16);
        // The handler is fetched once with no side and read again after later ticks, so each read
        // sees the tank's contents at that moment.
        final IFluidHandler tank = level.getCapability(Capabilities.FluidHandler.BLOCK, p.tank(), null);
        // 5000 mB shows up as 5 in the holds and kept lines below.
        tank.fill(new FluidStack(Fluids.WATER, 5000), IFluidHandler.FluidAction.EXECUTE);

        // The store pump's speed of -8 is reported as store_on[8], without its sign, and the
        // supply pump's 16 as supply_on[16].
        TestHost.tick(20);
        assertEquals(List.of(S + "holds[" + WATER + ", 5, 96]", S + "store_on[8]", S + "supply_on[16]"),
                strings(hub.statusLines()));

        // An upgrade order puts the hub under construction, which is what makes the next ticks
        // drain the tank.
        final var order = WorkOrderBuilding.create(WorkOrderType.UPGRADE, hub);
        colony.getWorkManager().addWorkOrder(order, false);
        TestHost.tick(20);
        // The tank's water has moved into the hub's reserve, not been lost, as the kept line below
        // shows.
        assertTrue(tank.getFluidInTank(0).isEmpty(), "drained while building");
        // Both controllers are powered while building, whatever the switches say.
        assertTrue(powered(level, p.storeController()) && powered(level, p.supplyController()));
        assertEquals(List.of(S + "empty[96]", S + "construction", S + "kept[" + WATER + ", 5]"), strings(hub.statusLines()));
        // A fresh building at the same spot has no reserve until the saved NBT is read into it.
        final BuildingFluidHub loaded = (BuildingFluidHub) ModBuildingsCC.FLUID_HUB.get().produceBuilding(hut, colony);
        loaded.deserializeNBT(level.registryAccess(), hub.serializeNBT(level.registryAccess()));
        // The reserve must survive the NBT round trip, or a reload during construction would lose
        // the fluid.
        assertTrue(strings(loaded.statusLines()).contains(S + "kept[" + WATER + ", 5]"), "reserve saved");

        // Removing the order ends construction, so the next ticks pour the reserve back.
        colony.getWorkManager().removeWorkOrder(order.getID());
        TestHost.tick(20);
        // All 5000 mB return, since they fit in the tank.
        assertEquals(5000, tank.getFluidInTank(0).getAmount(), "poured back");
        // The kept line is gone, leaving only the three lines seen before construction.
        assertEquals(3, hub.statusLines().size(), "nothing kept any more");

        // Turning the hub off unpowers the supply controller but leaves the store controller
        // powered; toggleSecondary then powers the supply controller again.
        hub.setEnabled(false);
        assertTrue(powered(level, p.storeController()));
        assertFalse(powered(level, p.supplyController()));
        hub.toggleSecondary();
        assertTrue(powered(level, p.supplyController()));
        // isControllerAt answers for the supply controller's position but not for the tank's.
        assertTrue(hub.isControllerAt(p.supplyController()) && !hub.isControllerAt(p.tank()));
        // The buffer carries the registry access that the view's deserialize reads with.
        final RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), level.registryAccess());
        hub.serializeToView(buf, true);
        // The view is produced with no colony and filled only from the buffer, so the asserts
        // below check what serializeToView wrote.
        final var view = (BuildingFluidHubView) ModBuildingsCC.FLUID_HUB.get().produceBuildingView(hut, null);
        view.deserialize(buf);
        assertFalse(view.data().enabled());
        assertEquals(0, view.data().secondary());
        assertEquals(List.of(S + "holds[" + WATER + ", 5, 96]", S + "store_off[8]", S + "supply_off[16]"),
                strings(view.data().lines()));
    }

    @Test
    void driverReportsProblemsOnlyForTheServicesSwitchedOn() {
        final IColony colony = TestHost.colony();
        final ServerLevel level = TestHost.level();
        // Nothing is placed at these positions yet, so the tank and both pumps are missing.
        final var p = FluidHubDriver.Positions.of(colony.getCenter(), RotationMirror.NONE);
        final FluidStack none = FluidStack.EMPTY;
        // Arguments after the positions, as this test uses them: the store switch, the supply
        // switch, whether the hub is building, and the reserve; with both switches on each missing
        // pump adds its no-power problem.
        assertEquals(Set.of(Problem.NO_TANK, Problem.STORE_NO_POWER, Problem.SUPPLY_NO_POWER),
                FluidHubDriver.step(level, p, true, true, false, none).problems());
        // With both switches off only the missing tank is reported.
        assertEquals(Set.of(Problem.NO_TANK), FluidHubDriver.step(level, p, false, false, false, none).problems());
        // While building, no problem is reported even with nothing placed.
        assertTrue(FluidHubDriver.step(level, p, true, true, true, none).problems().isEmpty(), "quiet while building");

        // With a tank and a turning store pump, STORE_NO_POWER clears; the supply pump is still
        // missing and the new tank is empty.
        level.setBlock(p.tank(), AllBlocks.FLUID_TANK.getDefaultState(), 3);
        level.setBlock(p.storePump(), AllBlocks.MECHANICAL_PUMP.getDefaultState(), 3);
        ((KineticBlockEntity) level.getBlockEntity(p.storePump())).setSpeed(4);
        assertEquals(Set.of(Problem.SUPPLY_NO_POWER, Problem.EMPTY),
                FluidHubDriver.step(level, p, true, true, false, none).problems());
        // With the supply switched off, neither the missing supply pump nor the empty tank counts
        // as a problem.
        assertEquals(Set.of(), FluidHubDriver.step(level, p, true, false, false, none).problems());

        // the reserve pours back what fits (one tank block holds 8 buckets) and keeps the rest
        final var r = FluidHubDriver.step(level, p, true, false, false, new FluidStack(Fluids.WATER, 10000));
        // Of the 10000 mB reserve, 8000 go into the tank and 2000 stay kept, and a full tank is
        // then reported.
        assertEquals(8000, r.fluid().getAmount());
        assertEquals(2000, r.kept().getAmount());
        assertEquals(Set.of(Problem.FULL), r.problems());
        // building again drains it into the same reserve
        assertEquals(10000, FluidHubDriver.step(level, p, true, false, true, r.kept()).kept().getAmount());
        // a tank of another fluid is left as it is while building, and the reserve stays whole
        final IFluidHandler tank = level.getCapability(Capabilities.FluidHandler.BLOCK, p.tank(), null);
        // The previous step drained the tank, so the lava goes into an empty tank.
        tank.fill(new FluidStack(Fluids.LAVA, 3000), IFluidHandler.FluidAction.EXECUTE);
        final var lava = FluidHubDriver.step(level, p, true, false, true, new FluidStack(Fluids.WATER, 2000));
        // The water reserve is not mixed with or replaced by the lava.
        assertEquals(2000, lava.kept().getAmount());
        assertEquals(3000, tank.getFluidInTank(0).getAmount());
    }

    /**
     * getValue throws if the block at pos lacks the POWERED property, so this is only called at
     * controller positions.
     */
    private static boolean powered(ServerLevel level, BlockPos pos) {
        return level.getBlockState(pos).getValue(FactoryControllerBlock.POWERED);
    }

    /**
     * Components are compared as plain strings so the lists can be checked with equals.
     */
    private static List<String> strings(List<Component> lines) {
        return lines.stream().map(Component::getString).toList();
    }
}
