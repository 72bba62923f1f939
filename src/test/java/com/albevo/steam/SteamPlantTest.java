/*
 * Job 13, the steam plant: a hut built from SteamPlantLayout (turned a quarter) and stepped by
 * FactoryTicker couples its engines, feeds its burners, asks for fuel and reports its boiler; the
 * switch powers the controller, survives NBT and reaches the view. Then the driver's problem rules
 * and, at every level, engines that hang on the tank and drive a layout shaft.
 */
package com.albevo.steam;

import static org.junit.jupiter.api.Assertions.*;

import com.albevo.TestHost;
import com.albevo.block.FactoryControllerBlock;
import com.albevo.block.ModBlocksCC;
import com.albevo.building.BuildingCreateFarmView;
import com.albevo.building.BuildingSteamPlant;
import com.albevo.building.ModBuildingsCC;
import com.albevo.steam.SteamPlantDriver.Problem;
import com.google.common.reflect.TypeToken;
import com.ldtteam.structurize.api.RotationMirror;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.requestsystem.requestable.StackList;
import com.minecolonies.api.crafting.ItemStorage;
import com.minecolonies.core.colony.buildings.modules.BuildingModules;
import com.simibubi.create.AllBlocks;
import com.simibubi.create.content.fluids.tank.FluidTankBlockEntity;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import com.simibubi.create.content.kinetics.steamEngine.SteamEngineBlock;

import io.netty.buffer.Unpooled;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.junit.jupiter.api.Test;

/**
 * Three tests drive the steam plant in increasing isolation: the first places the whole level-1
 * layout around a registered hut, rotated, and lets TestHost ticks run the building; the second
 * calls SteamPlantDriver.step directly on a few hand-placed blocks; the third checks only the
 * layout tables. The helper step feeds the driver a fresh, empty one-slot handler and a filter
 * that accepts everything, and keeps only the problem set. The helper powered reads the controller
 * block, which is powered whenever the plant is switched off in these checks.
 */
class SteamPlantTest {
    /**
     * Status lines are compared as plain strings under this key prefix, so "running" is expected
     * as albevo.steamplant.status.running.
     */
    private static final String S = "albevo.steamplant.status.";

    @Test
    void builtPlantRunsItsBoilerAndAsksForFuel() {
        final IColony colony = TestHost.colony();
        final ServerLevel level = TestHost.level();
        final BlockPos hut = colony.getCenter();
        final RotationMirror rm = RotationMirror.R90;
        final BuildingSteamPlant plant = TestHost.building(colony, ModBuildingsCC.STEAM_PLANT, hut, 1, rm);
        SteamPlantLayout.blocks(1).forEach((pos, state) -> { // as Structurize places it, the hut aside
            if (!pos.equals(SteamPlantLayout.HUT)) {
                // Each layout cell is taken relative to the layout's hut cell, rotated by rm and
                // added to the real hut position; the state is rotated as well, so facing
                // properties agree with the turned positions.
                level.setBlock(hut.offset(rm.applyToPos(pos.subtract(SteamPlantLayout.HUT))), rm.applyToBlockState(state), 3);
            }
        });
        final ItemStack planks = new ItemStack(Blocks.OAK_PLANKS.asItem(), 4);
        // Planks must be on the fuel list as well as in the hut's inventory, or the burners would
        // not be fed from these four planks.
        plant.getModule(BuildingModules.ITEMLIST_FUEL).addItem(new ItemStorage(planks));
        plant.getItemHandlerCap().insertItem(0, planks, false);
        final var p = SteamPlantDriver.Positions.of(1, hut, rm);
        ((FluidTankBlockEntity) level.getBlockEntity(p.tank())).getControllerBE().boiler.setMaxHeatLevelForWaterSupply(2);
        final KineticBlockEntity out = (KineticBlockEntity) level.getBlockEntity(p.output());
        // The output shaft needs a kinetic network before stress capacity and speed are set on it.
        out.getOrCreateNetwork();
        out.setStressCapacity(16);
        out.setSpeed(-16);

        // Twenty ticks give the driver time to couple engines, fill burners and raise a fuel
        // request.
        TestHost.tick(20);

        // Coupling is seen as the block at each engine's shaft position having turned into a
        // powered shaft.
        for (BlockPos e : p.engines()) {
            assertTrue(AllBlocks.POWERED_SHAFT.has(level.getBlockState(SteamEngineBlock.getShaftPos(level.getBlockState(e), e))));
        }
        // Four planks go in and two remain, one taken for each of the two burners.
        assertEquals(2, plant.getItemHandlerCap().getStackInSlot(0).getCount(), "one plank per burner");
        // The controller is unpowered while the plant is enabled and becomes powered once it is
        // switched off.
        assertFalse(powered(level, p.controller()));
        assertFalse(plant.getOpenRequestsOfType(-1, TypeToken.of(StackList.class)).isEmpty(), "fuel asked for");
        assertEquals(List.of(S + "running", S + "boiler[2, 2, 2, 2, 2]", S + "burners[2, 2]", S + "output[16, 0, 256]"),
                plant.statusLines().stream().map(Component::getString).toList());

        plant.setEnabled(false);
        assertTrue(powered(level, p.controller()));
        // A fresh building made from the registry entry must take the disabled flag from the saved
        // NBT.
        final var loaded = (BuildingSteamPlant) ModBuildingsCC.STEAM_PLANT.get().produceBuilding(hut, colony);
        loaded.deserializeNBT(level.registryAccess(), plant.serializeNBT(level.registryAccess()));
        assertFalse(loaded.isEnabled());
        final RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), level.registryAccess());
        plant.serializeToView(buf, true);
        // The view is built with no colony view and then filled from the buffer written just
        // above.
        final var view = (BuildingCreateFarmView) ModBuildingsCC.STEAM_PLANT.get().produceBuildingView(hut, null);
        view.deserialize(buf);
        assertFalse(view.data().enabled());
        assertEquals(S + "disabled", view.data().lines().get(0).getString());
    }

    @Test
    void driverReportsOnlyTheProblemsThatApply() {
        final ServerLevel level = TestHost.level();
        // Level 2 without rotation; only the controller and the output shaft are placed, so there
        // is no tank at all.
        final var p = SteamPlantDriver.Positions.of(2, TestHost.colony().getCenter(), RotationMirror.NONE);
        level.setBlock(p.controller(), ModBlocksCC.FACTORY_CONTROLLER.get().defaultBlockState(), 3);
        level.setBlock(p.output(), AllBlocks.SHAFT.getDefaultState(), 3);
        final KineticBlockEntity out = (KineticBlockEntity) level.getBlockEntity(p.output());
        out.getOrCreateNetwork();
        out.setStressImpact(4);
        // A stress impact of 4 at speed 8 with no capacity on the network is the overstressed
        // case.
        out.setSpeed(8); // overstressed: no capacity

        assertEquals(Set.of(Problem.NO_TANK, Problem.OVERSTRESSED), step(level, p, true, false));
        assertEquals(Set.of(Problem.NO_TANK), step(level, p, false, false), "overstress counts only while enabled");
        // With construction set, the step reports nothing even though the plant is enabled.
        assertEquals(Set.of(), step(level, p, true, true), "quiet while building");
        // The controller ends up powered after these steps, including the last one with enabled
        // set.
        assertTrue(powered(level, p.controller()));
        // a cold tank with water for two of the layout's three engines; no fuel only matters while enabled
        level.setBlock(p.tank(), AllBlocks.FLUID_TANK.getDefaultState(), 3);
        ((FluidTankBlockEntity) level.getBlockEntity(p.tank())).getControllerBE().boiler.setMaxHeatLevelForWaterSupply(2);
        // Stopping the shaft clears the overstress, leaving only the tank's problems.
        out.setSpeed(0);
        // NO_FUEL comes from the empty handler the step helper always passes in.
        assertEquals(Set.of(Problem.NO_WATER, Problem.NO_FUEL), step(level, p, true, false));
        assertEquals(Set.of(Problem.NO_WATER), step(level, p, false, false));
    }

    @Test
    void everyEngineHangsOnTheTankAndDrivesALayoutShaft() {
        TestHost.server(); // the layout names the mod's blocks
        // Levels run from 1 through MAX_LEVEL inclusive.
        for (int lv = 1; lv <= SteamPlantLayout.MAX_LEVEL; lv++) {
            final var blocks = SteamPlantLayout.blocks(lv);
            final Set<BlockPos> tank = Set.copyOf(SteamPlantLayout.tankCells(lv));
            // The layout must have exactly one burner for each engine.
            assertEquals(SteamPlantLayout.engines(lv), SteamPlantLayout.burners(lv).size());
            for (BlockPos e : SteamPlantLayout.enginePositions(lv)) {
                final BlockState engine = blocks.get(e);
                // The cell an engine's connected side faces must be one of the tank's cells.
                assertTrue(tank.contains(e.relative(SteamEngineBlock.getConnectedDirection(engine))), "level " + lv);
                // The block at the engine's shaft position in the layout must be a shaft the
                // engine accepts.
                assertTrue(SteamEngineBlock.isShaftValid(engine, blocks.get(SteamEngineBlock.getShaftPos(engine, e))));
            }
            // Each burner sits directly under a tank cell.
            SteamPlantLayout.burners(lv).forEach(b -> assertTrue(tank.contains(b.above()), "burner under the tank"));
        }
    }

    private static Set<Problem> step(ServerLevel level, SteamPlantDriver.Positions p, boolean enabled, boolean construction) {
        // A new empty one-slot handler on every call means fuel is never present, and the filter
        // accepts every stack.
        return SteamPlantDriver.step(level, p, enabled, construction, new ItemStackHandler(1), s -> true).problems();
    }

    private static boolean powered(ServerLevel level, BlockPos pos) {
        // getValue throws if the block at pos has no POWERED property, so pos must hold a factory
        // controller.
        return level.getBlockState(pos).getValue(FactoryControllerBlock.POWERED);
    }
}
