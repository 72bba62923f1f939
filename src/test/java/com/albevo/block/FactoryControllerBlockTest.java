/*
 * Job 23: the factory controller block. End to end, a fluid hub's store controller is powered by
 * the hub's step while storing is off, and a click names the hub and sends its status lines. Then
 * the unlinked answers (no colony, a factory below level 1) and setPowered on other blocks.
 */
package com.albevo.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.albevo.TestHost;
import com.albevo.building.BuildingFluidHub;
import com.albevo.building.ModBuildingsCC;
import com.albevo.fluidhub.FluidHubDriver;
import com.ldtteam.structurize.api.RotationMirror;
import com.minecolonies.api.colony.IColony;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

class FactoryControllerBlockTest {

    private static FactoryControllerBlock block() {
        return ModBlocksCC.FACTORY_CONTROLLER.get();
    }

    private static int signal(BlockPos pos) {
        return TestHost.level().getBlockState(pos).getSignal(TestHost.level(), pos, Direction.UP);
    }

    /** The messages a player gets from clicking the controller at pos. */
    private static List<Component> click(BlockPos pos) {
        ServerLevel level = TestHost.level();
        ServerPlayer player = new ServerPlayer(level, pos.above(), "Ann");
        assertEquals(InteractionResult.CONSUME, block().useWithoutItem(level.getBlockState(pos), level, pos, player, null));
        return player.getReceivedMessages();
    }

    @Test
    void clickNamesTheHubAndItsStatusAndPowerFollowsTheStoreSwitch() {
        TestHost.server();
        IColony colony = TestHost.colony();
        BuildingFluidHub hub = TestHost.building(colony, ModBuildingsCC.FLUID_HUB, colony.getCenter(), 1, RotationMirror.NONE);
        BlockPos store = FluidHubDriver.Positions.of(hub.getPosition(), hub.getRotationMirror()).storeController();
        TestHost.level().setBlock(store, block().defaultBlockState(), 3);

        TestHost.tick(20);
        assertEquals(0, signal(store));
        hub.setEnabled(false);
        assertEquals(15, signal(store));
        assertTrue(TestHost.level().getBlockState(store).isSignalSource());

        List<Component> got = click(store);
        assertEquals("[com.albevo.building.fluidhub]", got.get(0).getString());
        assertEquals(hub.statusLines(), got.subList(1, got.size()));
        assertTrue(got.stream().anyMatch(c -> c.getString().startsWith("albevo.fluidhub.status.store_off")));
    }

    @Test
    void unclaimedControllersAnswerUnlinked() {
        TestHost.server();
        Component unlinked = Component.translatable("albevo.controller.unlinked");
        IColony colony = TestHost.colony();
        // A hub below level 1 claims no controller spot.
        BuildingFluidHub hub = TestHost.building(colony, ModBuildingsCC.FLUID_HUB, colony.getCenter(), 0, RotationMirror.NONE);
        BlockPos store = FluidHubDriver.Positions.of(hub.getPosition(), hub.getRotationMirror()).storeController();
        TestHost.level().setBlock(store, block().defaultBlockState(), 3);
        assertEquals(List.of(unlinked), click(store));

        BlockPos nowhere = colony.getCenter().offset(0, 0, 50_000);
        TestHost.level().setBlock(nowhere, block().defaultBlockState(), 3);
        assertEquals(List.of(unlinked), click(nowhere));

        // setPowered leaves other blocks alone.
        BlockPos cobble = nowhere.east();
        TestHost.level().setBlock(cobble, Blocks.COBBLESTONE.defaultBlockState(), 3);
        FactoryControllerBlock.setPowered(TestHost.level(), cobble, true);
        assertEquals(Blocks.COBBLESTONE.defaultBlockState(), TestHost.level().getBlockState(cobble));
    }
}
