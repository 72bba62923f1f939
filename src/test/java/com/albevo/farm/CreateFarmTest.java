/*
 * Job 4: the Create farm hut grows the crop named by its blueprint path. The farm is built in the
 * world with FarmLayout and FarmPlacer as /albevo devfarm does, the test plays Create's part (the
 * windmill turns the drive, the gantry carriage travels, the harvesters fill the arm's chest) and
 * the colony tick runs the hut: planting, the harvest cycle, unloading into the racks, the courier
 * pickup, status lines, the view sync and the NBT round trip. Then the branches the job rests on:
 * the seed request when seed runs out, and fuel from level 3.
 */
package com.albevo.farm;

import static org.junit.jupiter.api.Assertions.*;

import com.albevo.TestHost;
import com.albevo.block.FactoryControllerBlock;
import com.albevo.building.BuildingCreateFarm;
import com.albevo.building.BuildingCreateFarmView;
import com.albevo.building.ModBuildingsCC;
import com.albevo.farm.layout.Cell;
import com.albevo.farm.layout.CropType;
import com.albevo.farm.layout.FarmLayout;
import com.albevo.farm.layout.FarmPart;
import com.albevo.farm.place.FarmPlacer;
import com.google.common.reflect.TypeToken;
import com.ldtteam.structurize.api.RotationMirror;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.requestsystem.request.IRequest;
import com.minecolonies.api.colony.requestsystem.requestable.Stack;
import com.minecolonies.api.colony.requestsystem.requestable.StackList;
import com.minecolonies.api.crafting.ItemStorage;
import com.minecolonies.api.util.constant.TypeConstants;
import com.minecolonies.core.colony.buildings.AbstractBuilding;
import com.minecolonies.core.colony.buildings.modules.BuildingModules;
import com.simibubi.create.AllBlocks;
import com.simibubi.create.content.contraptions.bearing.WindmillBearingBlockEntity;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import io.netty.buffer.Unpooled;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;

import org.junit.jupiter.api.Test;

class CreateFarmTest {

    /** A built farm hut at the colony centre with its field placed around it, as devfarm places it. */
    static BuildingCreateFarm farm(IColony colony, int lvl, CropType crop) {
        BlockPos hut = colony.getCenter();
        BuildingCreateFarm farm = TestHost.building(colony, ModBuildingsCC.CREATE_FARM, hut, lvl, RotationMirror.NONE);
        farm.setBlueprintPath("createfactories/farms/createfarm/" + crop.id() + "/createfarm" + lvl + ".blueprint");
        FarmLayout layout = FarmLayout.of(lvl, crop);
        Cell h = layout.cells(FarmPart.HUT).get(0);
        FarmPlacer.placeInWorld(TestHost.level(), hut.offset(-h.x(), -h.y(), -h.z()), layout, false, false);
        return farm;
    }

    static List<String> keys(List<Component> lines) {
        return lines.stream().map(c -> ((TranslatableContents) c.getContents()).getKey()).toList();
    }

    /** The client view as the colony sync fills it from the hut. */
    static BuildingCreateFarmView view(AbstractBuilding hut) {
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), TestHost.level().registryAccess());
        hut.serializeToView(buf, true);
        BuildingCreateFarmView view = (BuildingCreateFarmView) hut.getBuildingType()
                .produceBuildingView(hut.getPosition(), null);
        view.deserialize(buf);
        return view;
    }

    static void moveCarriage(ServerLevel level, BlockPos from, BlockPos to) {
        level.setBlock(from, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        level.setBlock(to, AllBlocks.GANTRY_CARRIAGE.getDefaultState()
                .setValue(BlockStateProperties.FACING, Direction.DOWN), Block.UPDATE_ALL);
    }

    @Test
    void carrotFarmPlantsRunsTheArmAndAsksForPickup() {
        IColony colony = TestHost.colony();
        ServerLevel level = TestHost.level();
        BuildingCreateFarm farm = farm(colony, 1, CropType.CARROT);
        FarmPositions p = FarmPositions.of(1, farm.getPosition(), RotationMirror.NONE);
        farm.getItemHandlerCap().insertItem(0, new ItemStack(Items.CARROT, 40), false);

        // The windmill is assembled by the hut; the host gives the drive its speed.
        TestHost.tick(20);
        assertTrue(((WindmillBearingBlockEntity) level.getBlockEntity(p.windmillBearing())).isRunning());
        ((KineticBlockEntity) level.getBlockEntity(p.driveGearbox())).setSpeed(16);
        assertEquals(CropType.CARROT, farm.crop());
        assertTrue(p.crops().stream().allMatch(c -> level.getBlockState(c).is(Blocks.CARROTS)));
        assertEquals(8, farm.getItemHandlerCap().getStackInSlot(0).getCount());
        assertEquals(CycleState.IDLE, farm.state());

        // The field ripens: the arm sets out with the clutch engaged and the gearshift unpowered.
        for (BlockPos c : p.crops()) level.setBlock(c, ((CropBlock) Blocks.CARROTS).getStateForAge(7), Block.UPDATE_ALL);
        TestHost.tick(20);
        assertEquals(CycleState.OUTBOUND, farm.state());
        assertFalse(level.getBlockState(p.controller()).getValue(FactoryControllerBlock.POWERED));
        assertFalse(level.getBlockState(p.gearshift()).getValue(BlockStateProperties.POWERED));
        assertEquals(List.of("albevo.farm.status.outbound", FarmStatus.RIPE), keys(farm.statusLines()));

        // At the far end it turns back.
        moveCarriage(level, p.carriageHome(), p.carriageFar());
        TestHost.tick(20);
        assertEquals(CycleState.RETURNING, farm.state());
        assertTrue(level.getBlockState(p.gearshift()).getValue(BlockStateProperties.POWERED));

        // Saved mid-run and loaded into a fresh hut, the cycle and switch come back.
        CompoundTag tag = farm.serializeNBT(level.registryAccess());
        BuildingCreateFarm copy = (BuildingCreateFarm) farm.getBuildingType().produceBuilding(farm.getPosition(), colony);
        copy.deserializeNBT(level.registryAccess(), tag);
        CompoundTag again = copy.serializeNBT(level.registryAccess()).getCompound("ccCycle");
        assertEquals(CycleState.RETURNING.ordinal(), again.getLong(HarvestCycle.STATE));
        assertEquals(tag.getCompound("ccCycle"), again);

        // Home again with the harvest aboard: the chest goes into the racks and a pickup is asked for.
        for (BlockPos c : p.crops()) level.setBlock(c, Blocks.CARROTS.defaultBlockState(), Block.UPDATE_ALL);
        level.getCapability(Capabilities.ItemHandler.BLOCK, p.chest(), null)
                .insertItem(0, new ItemStack(Items.CARROT, 50), false);
        moveCarriage(level, p.carriageFar(), p.carriageHome());
        TestHost.tick(20);
        assertEquals(CycleState.IDLE, farm.state());
        assertTrue(level.getBlockState(p.controller()).getValue(FactoryControllerBlock.POWERED));
        IItemHandler rack = level.getCapability(Capabilities.ItemHandler.BLOCK, p.racks().get(0), null);
        assertEquals(50, rack.getStackInSlot(0).getCount());
        assertEquals(1, farm.getOpenRequestsByRequestableType().get(TypeConstants.PICKUP).size());
        TestHost.tick(20);
        assertEquals(1, farm.getOpenRequestsByRequestableType().get(TypeConstants.PICKUP).size());

        // The view gets the switch and the same status lines.
        BuildingCreateFarmView view = view(farm);
        assertTrue(view.data().enabled());
        assertEquals(List.of("albevo.farm.status.idle", FarmStatus.RIPE), keys(view.data().lines()));
        assertEquals(keys(farm.statusLines()), keys(view.data().lines()));
    }

    @Test
    void seedIsRequestedOnceWhenTheFieldCannotBeFinished() {
        IColony colony = TestHost.colony();
        BuildingCreateFarm farm = farm(colony, 1, CropType.BEETROOT);
        farm.getItemHandlerCap().insertItem(0, new ItemStack(Items.BEETROOT_SEEDS, 22), false);
        TestHost.tick(40);
        // 32 spots, 22 seeds: 10 left empty, asked for once and named in the status lines.
        List<IRequest<?>> open = farm.getOpenRequestsOfType(-1, TypeToken.of(Stack.class));
        assertEquals(1, open.size());
        Stack asked = (Stack) open.get(0).getRequest();
        assertTrue(asked.getStack().is(Items.BEETROOT_SEEDS));
        assertEquals(10, asked.getCount());
        assertTrue(keys(farm.statusLines()).contains("albevo.farm.status.unplanted"));
    }

    @Test
    void fuelIsKeptAndBurnedFromLevelThree() {
        IColony colony = TestHost.colony();
        ServerLevel level = TestHost.level();
        BuildingCreateFarm farm = farm(colony, 3, CropType.WHEAT);
        farm.getModule(BuildingModules.ITEMLIST_FUEL).addItem(new ItemStorage(new ItemStack(Items.LAVA_BUCKET)));
        TestHost.tick(20);
        List<IRequest<?>> fuel = farm.getOpenRequestsOfType(-1, TypeToken.of(StackList.class));
        assertEquals(1, fuel.size());
        assertTrue(((StackList) fuel.get(0).getRequest()).matches(new ItemStack(Items.LAVA_BUCKET)));
        assertTrue(farm.problems().contains(Problem.WAITING_FOR_FUEL));

        farm.getItemHandlerCap().insertItem(0, new ItemStack(Items.LAVA_BUCKET), false);
        TestHost.tick(20);
        assertTrue(farm.getItemHandlerCap().getStackInSlot(0).isEmpty());
        assertFalse(farm.problems().contains(Problem.WAITING_FOR_FUEL));
        assertEquals(64, farm.buildingRequiresCertainAmountOfItem(new ItemStack(Items.LAVA_BUCKET), 0));

        // Below level 3 the hut neither keeps nor asks for fuel.
        BuildingCreateFarm small = farm(TestHost.colony(), 2, CropType.WHEAT);
        small.getModule(BuildingModules.ITEMLIST_FUEL).addItem(new ItemStorage(new ItemStack(Items.LAVA_BUCKET)));
        TestHost.tick(20);
        assertTrue(small.getOpenRequestsOfType(-1, TypeToken.of(StackList.class)).isEmpty());
        assertEquals(0, small.buildingRequiresCertainAmountOfItem(new ItemStack(Items.LAVA_BUCKET), 0));
    }

    @Test
    void upgradeKeepsTheRunAndTakesTheNewLevelsTimeout() {
        ServerLevel level = TestHost.level();
        BuildingCreateFarm farm = farm(TestHost.colony(), 1, CropType.WHEAT);
        FarmPositions p = FarmPositions.of(1, farm.getPosition(), RotationMirror.NONE);
        ((KineticBlockEntity) level.getBlockEntity(p.driveGearbox())).setSpeed(16);
        for (BlockPos c : p.crops()) level.setBlock(c, ((CropBlock) Blocks.WHEAT).getStateForAge(7), Block.UPDATE_ALL);
        TestHost.tick(20);
        moveCarriage(level, p.carriageHome(), p.carriageHome().south(4));
        farm.onUpgradeComplete(null, 2);
        // A level-1 trip stalls after 480 ticks, a level-2 trip after 720.
        TestHost.tick(600);
        assertEquals(CycleState.OUTBOUND, farm.state());
        TestHost.tick(140);
        assertEquals(CycleState.BLOCKED, farm.state());
    }
}
