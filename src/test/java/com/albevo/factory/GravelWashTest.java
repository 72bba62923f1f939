/*
 * Job 7, the gravel wash: a level-1 wash placed turned by WashPlacer at the hut is stepped by
 * FactoryTicker; it feeds the crusher, asks for cobblestone, loads a depot batch and racks the
 * washed output; the washing switch ships gravel straight to the rack instead and powers the
 * controller; the flags survive an NBT round trip and the view reads the same lines back through
 * FarmViewData. Then the rules: per-level batches and refills, and the fan gearshift set by the
 * mirror.
 */
package com.albevo.factory;

import static org.junit.jupiter.api.Assertions.*;

import com.albevo.TestHost;
import com.albevo.block.FactoryControllerBlock;
import com.albevo.building.*;
import com.albevo.factory.wash.*;
import com.albevo.factory.wash.layout.*;
import com.albevo.factory.wash.place.WashPlacer;
import com.google.common.reflect.TypeToken;
import com.ldtteam.structurize.api.RotationMirror;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.requestsystem.requestable.Stack;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import io.netty.buffer.Unpooled;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;

import org.junit.jupiter.api.Test;

/**
 * Runs a level-1 gravel wash placed under R90, where cobblestone moves from the hut into the
 * hopper and gravel moves from the buffer to the depot. The test stands in for the fan, then flips
 * the washing switch and checks that the building state survives NBT and that the view carries the
 * same state. The rule tests pin batch and refill sizes per level and the order of problems. A
 * mirrored placement checks that alignDrive corrects the fan gearshift.
 */
class GravelWashTest {

    private static BuildingGravelWash build(IColony colony, BlockPos hut, RotationMirror rm) {
        WashLayout layout = WashLayout.of(1);
        WashCell h = layout.cells(WashPart.HUT).get(0);
        // Unlike the cobble test, the hut cell's offset is rotated before it is subtracted, so a
        // turned layout still puts that cell on hut. Under R90 a cell at (3, 0, 2) becomes (-2, 0,
        // 3), giving an origin of hut + (2, 0, -3).
        BlockPos origin = hut.subtract(rm.applyToPos(new BlockPos(h.x(), h.y(), h.z())));
        WashPlacer.placeInWorld(TestHost.level(), origin, layout, false, rm);
        return TestHost.building(colony, ModBuildingsCC.GRAVEL_WASH, hut, 1, rm);
    }

    private static IItemHandler at(BlockPos pos) {
        return TestHost.level().getCapability(Capabilities.ItemHandler.BLOCK, pos, null);
    }

    private static List<String> keys(List<net.minecraft.network.chat.Component> lines) {
        return lines.stream().map(c -> ((TranslatableContents) c.getContents()).getKey()).toList();
    }

    private static int count(IItemHandler h, net.minecraft.world.item.Item item) {
        // The count is taken with the andesite factory's helper, so both factories count items the
        // same way.
        return com.albevo.factory.andesite.AndesiteLogistics.count(h, item);
    }

    @Test
    void washesShipsWhenSwitchedAndSyncs() {
        IColony colony = TestHost.colony();
        ServerLevel level = TestHost.level();
        BlockPos hut = colony.getCenter().offset(8, 2, 8);
        BuildingGravelWash b = build(colony, hut, RotationMirror.R90);
        WashPositions p = WashPositions.of(1, hut, RotationMirror.R90);
        ((KineticBlockEntity) level.getBlockEntity(p.driveGearbox())).setSpeed(32);
        b.getItemHandlerCap().insertItem(0, new ItemStack(Items.COBBLESTONE, 40), false);
        at(p.buffer()).insertItem(0, new ItemStack(Items.GRAVEL, 40), false);

        TestHost.tick(20);
        // Of the 40 cobblestone, one level-1 batch of 16 (WashRules.batch(1)) has moved to the
        // hopper, leaving 24. The depot likewise holds a batch of 16 gravel.
        assertEquals(24, count(b.getItemHandlerCap(), Items.COBBLESTONE));
        assertEquals(16, count(at(p.hopper()), Items.COBBLESTONE));
        assertEquals(16, at(p.depot()).getStackInSlot(0).getCount());
        // A cobblestone request is open even though 24 remain in the hut.
        Stack asked = (Stack) b.getOpenRequestsOfType(-1, TypeToken.of(Stack.class)).get(0).getRequest();
        assertTrue(asked.getStack().is(Items.COBBLESTONE));
        assertEquals(List.of("albevo.wash.status.washing", "albevo.wash.status.output"), keys(b.statusLines()));

        // The fan washes the batch on the depot; the next step racks it and loads a new batch.
        at(p.depot()).extractItem(0, 16, false);
        at(p.depot()).insertItem(0, new ItemStack(Items.FLINT, 5), false);
        TestHost.tick(20);
        assertEquals(5, count(at(p.rack()), Items.FLINT));
        assertTrue(at(p.depot()).getStackInSlot(0).is(Items.GRAVEL));

        b.toggleSecondary();
        assertEquals(0, b.secondaryState());
        // The 8 gravel matches what the buffer had left, 40 minus two batches of 16, shipped
        // unwashed once washing is switched off.
        assertEquals(8, count(at(p.rack()), Items.GRAVEL));
        assertEquals("albevo.wash.status.crushing_only", keys(b.statusLines()).get(0));
        assertTrue(level.getBlockState(p.controller()).getValue(FactoryControllerBlock.POWERED));

        CompoundTag tag = b.serializeNBT(level.registryAccess());
        // A fresh building is made at the same hut, so only the saved tag can carry the switch
        // state across.
        BuildingGravelWash loaded = (BuildingGravelWash) ModBuildingsCC.GRAVEL_WASH.get().produceBuilding(hut, colony);
        loaded.deserializeNBT(level.registryAccess(), tag);
        assertEquals(0, loaded.secondaryState());
        assertTrue(loaded.isEnabled());

        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), RegistryAccess.EMPTY);
        b.serializeToView(buf, true);
        BuildingCreateFarmView view = (BuildingCreateFarmView) ModBuildingsCC.GRAVEL_WASH.get()
                .produceBuildingView(hut, null);
        view.deserialize(buf);
        FarmViewData data = view.data();
        assertTrue(data.enabled());
        assertEquals(0, data.secondary());
        // Component equality here requires the view's lines to match the live lines in keys,
        // arguments and order.
        assertEquals(b.statusLines(), data.lines());
    }

    @Test
    void levelNumbersAndProblems() {
        assertEquals(16, WashRules.batch(1));
        assertEquals(64, WashRules.batch(3));
        // At level 2 a stock of 127 asks and 128 does not, and the request for 127 is sized 256.
        assertTrue(WashRules.shouldRequest(127, false, 2));
        assertFalse(WashRules.shouldRequest(128, false, 2));
        assertEquals(256, WashRules.requestSize(2, 127));
        assertThrows(IllegalArgumentException.class, () -> WashRules.batch(0));
        assertThrows(IllegalArgumentException.class, () -> WashRules.refill(4));
        // toString shows the problems in a fixed order, so callers get them ordered, and the two
        // overloads take five and seven arguments.
        assertEquals("[NO_POWER, WAITING_FOR_COBBLESTONE, NO_WATER]",
                WashRules.problems(false, false, true, true, 0).toString());
        assertEquals("[NO_BOILER_WATER, WAITING_FOR_FUEL, OUTPUT_FULL, MANUAL_BLOCKS_PENDING]",
                WashRules.problems(true, true, true, true, false, false, 2).toString());
    }

    @Test
    void mirroredWashUnpowersTheFanGearshift() {
        IColony colony = TestHost.colony();
        BlockPos hut = colony.getCenter().offset(8, 2, 8);
        build(colony, hut, RotationMirror.MIR_R180);
        WashPositions p = WashPositions.of(1, hut, RotationMirror.MIR_R180);
        // A freshly placed mirrored wash has its fan gearshift powered; only alignDrive sets the
        // powered state the mirror needs.
        assertTrue(TestHost.level().getBlockState(p.fanGearshift()).getValue(BlockStateProperties.POWERED));
        WashDriver.alignDrive(TestHost.level(), p);
        assertFalse(TestHost.level().getBlockState(p.fanGearshift()).getValue(BlockStateProperties.POWERED));
        // Level 2 has no bearing, and only level 3 has a second depot, so depot2 is null below
        // level 3.
        assertNull(WashPositions.of(2, hut, RotationMirror.R90).windmillBearing());
        assertNotNull(WashPositions.of(3, hut, RotationMirror.R90).depot2());
        assertNull(WashPositions.of(2, hut, RotationMirror.R90).depot2());
    }
}
