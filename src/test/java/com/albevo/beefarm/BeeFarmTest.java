/*
 * Job 14, the bee farm: a level-3 farm built from BeeFarmLayout (turned and mirrored) and stepped
 * by FactoryTicker runs its boiler, settles bees only on its settling steps, reads the honey tank
 * and asks for fuel; its switch survives NBT. Then the positions' level branches and ordered
 * bounds, and the driver's settling and rotation rules.
 */
package com.albevo.beefarm;

import static org.junit.jupiter.api.Assertions.*;

import com.albevo.TestHost;
import com.albevo.building.BuildingBeeFarm;
import com.albevo.building.ModBuildingsCC;
import com.google.common.reflect.TypeToken;
import com.ldtteam.structurize.api.RotationMirror;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.requestsystem.requestable.StackList;
import com.minecolonies.api.crafting.ItemStorage;
import com.minecolonies.core.colony.buildings.modules.BuildingModules;
import com.simibubi.create.AllBlocks;
import com.simibubi.create.AllFluids;
import com.simibubi.create.content.fluids.tank.FluidTankBlockEntity;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Bee;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.BeehiveBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BeehiveBlockEntity;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.junit.jupiter.api.Test;

/**
 * Each test builds its blocks in TestHost's level, then drives the farm either through server
 * ticks or by calling BeeFarmDriver.step directly and reading what the step reports.
 */
class BeeFarmTest {
    @Test
    void levelThreeFarmKeepsBeesHoneyAndFuel() {
        final IColony colony = TestHost.colony();
        final ServerLevel level = TestHost.level();
        final BlockPos hut = colony.getCenter();
        final RotationMirror rm = RotationMirror.MIR_R90;
        // The farm is built at level 3 under MIR_R90, a turn combined with a mirror, so every
        // position used below must go through rm to line up with the placed blocks.
        final BuildingBeeFarm farm = TestHost.building(colony, ModBuildingsCC.BEE_FARM, hut, 3, rm);
        // Layout positions are relative to BeeFarmLayout.HUT. Each one is shifted by subtracting
        // HUT, turned and mirrored by rm, then offset from the real hut position. Block states go
        // through rm as well, so facing properties match the turned layout.
        BeeFarmLayout.blocks(3).forEach((pos, state) -> { // as Structurize places it, the hut aside
            if (!pos.equals(BeeFarmLayout.HUT)) {
                level.setBlock(hut.offset(rm.applyToPos(pos.subtract(BeeFarmLayout.HUT))), rm.applyToBlockState(state), 3);
            }
        });
        // Built with the same level, hut and rm as the placement above, so each position it gives
        // lands on a block that was just set.
        final BeeFarmPositions p = BeeFarmPositions.of(3, hut, rm);
        final ItemStack planks = new ItemStack(Blocks.OAK_PLANKS.asItem(), 4);
        // Planks go on the fuel list and four of them into slot 0. Two steps leave 2, which is one
        // plank burned per step.
        farm.getModule(BuildingModules.ITEMLIST_FUEL).addItem(new ItemStorage(planks));
        farm.getItemHandlerCap().insertItem(0, planks, false);
        ((FluidTankBlockEntity) level.getBlockEntity(p.power().tank())).getControllerBE().boiler.setMaxHeatLevelForWaterSupply(1);
        ((KineticBlockEntity) level.getBlockEntity(p.pump())).setSpeed(32);
        // 1500 units of honey are put in the tank; the honey status line below reports this as
        // 1.5.
        level.getCapability(Capabilities.FluidHandler.BLOCK, p.tank(), null)
                .fill(new FluidStack(AllFluids.HONEY, 1500), IFluidHandler.FluidAction.EXECUTE);
        // The first hive is given honey level 5.
        level.setBlock(p.hives().get(0), level.getBlockState(p.hives().get(0)).setValue(BeehiveBlock.HONEY_LEVEL, 5), 3);

        TestHost.tick(40); // two steps, of which only the first settles bees

        assertTrue(AllBlocks.POWERED_SHAFT.has(level.getBlockState(p.power().engineShaft())), "engine coupled");
        assertEquals(2, farm.getItemHandlerCap().getStackInSlot(0).getCount(), "burner fed once a step");
        assertFalse(farm.getOpenRequestsOfType(-1, TypeToken.of(StackList.class)).isEmpty(), "fuel asked for");
        // Each expected string is a translation key followed by its arguments in brackets, which
        // is what getString returns for these components in the test host.
        assertEquals(List.of("albevo.beefarm.status.running", "albevo.beefarm.status.bees[8, 8, 1]",
                "albevo.beefarm.status.honey[1.5, 96]", "albevo.beefarm.status.outlet"),
                farm.statusLines().stream().map(Component::getString).toList());
        // The switch is turned off and the farm serialized, then the data is read into a freshly
        // produced building. This checks that the off state survives the NBT round trip rather
        // than only sitting in memory.
        farm.setEnabled(false);
        final var loaded = (BuildingBeeFarm) ModBuildingsCC.BEE_FARM.get().produceBuilding(hut, colony);
        loaded.deserializeNBT(level.registryAccess(), farm.serializeNBT(level.registryAccess()));
        assertFalse(loaded.isEnabled());
    }

    @Test
    void positionsFollowTheLevelAndStayOrderedWhenTurned() {
        TestHost.server(); // the layout names the mod's blocks
        final BlockPos hut = new BlockPos(100, 64, 200);
        // Level 1 has a windmill bearing, no power tank and no old sails. Level 2 drops the
        // bearing and lists old sails. Of levels 2 and 3, only level 3 has a burner.
        final BeeFarmPositions one = BeeFarmPositions.of(1, hut, RotationMirror.R180);
        assertTrue(one.windmillBearing() != null && one.power().tank() == null && one.oldSails().isEmpty());
        final BeeFarmPositions two = BeeFarmPositions.of(2, hut, RotationMirror.R180);
        assertTrue(two.windmillBearing() == null && !two.oldSails().isEmpty());
        assertNull(two.power().burner(), "level 2 heats with magma");
        assertNotNull(BeeFarmPositions.of(3, hut, RotationMirror.R180).power().burner());
        // This loop runs for every RotationMirror value. The pump must sit where the layout's PUMP
        // maps relative to HUT. Every farm cell must also fall inside min and max on all three
        // axes, so min and max stay ordered after turning and mirroring.
        for (RotationMirror rm : RotationMirror.values()) {
            final BeeFarmPositions p = BeeFarmPositions.of(2, hut, rm);
            assertEquals(hut.offset(rm.applyToPos(BeeFarmLayout.PUMP.subtract(BeeFarmLayout.HUT))), p.pump());
            for (BlockPos c : p.farmCells()) {
                assertTrue(c.getX() >= p.min().getX() && c.getX() <= p.max().getX() && c.getY() >= p.min().getY()
                        && c.getY() <= p.max().getY() && c.getZ() >= p.min().getZ() && c.getZ() <= p.max().getZ(), rm + " " + c);
            }
        }
    }

    @Test
    void driverSettlesUpToThreeBeesAHiveAndNeedsAFreePump() {
        final ServerLevel level = TestHost.level();
        final BeeFarmPositions p = BeeFarmPositions.of(1, TestHost.colony().getCenter(), RotationMirror.NONE);
        final ItemStackHandler inv = new ItemStackHandler(1);
        final BlockPos hive = p.hives().get(0);
        level.setBlock(hive, Blocks.BEEHIVE.defaultBlockState(), 3);
        // The bee is placed five blocks east of the hive and three up, with its hive position set.
        // It belongs to the hive but is not inside it.
        final Bee outside = new Bee(EntityType.BEE, level);
        outside.setPos(hive.getX() + 5, hive.getY() + 3, hive.getZ());
        outside.setHivePos(hive);
        level.addFreshEntity(outside);

        // With settling off, only the outside bee is counted. With settling on, each step adds one
        // bee, giving 2 and then 3. A fourth step stays at 3, and the hive holds 2 occupants, the
        // outside bee being the third.
        assertEquals(1, BeeFarmDriver.step(level, p, inv, false, s -> false).bees(), "the bee outside counts");
        assertEquals(2, BeeFarmDriver.step(level, p, inv, true, s -> false).bees());
        assertEquals(3, BeeFarmDriver.step(level, p, inv, true, s -> false).bees());
        assertEquals(3, BeeFarmDriver.step(level, p, inv, true, s -> false).bees(), "three is enough");
        assertEquals(2, ((BeehiveBlockEntity) level.getBlockEntity(hive)).getOccupantCount());

        // A pump turning at speed 16 reports rotation. Once it is marked overstressed, the same
        // step reports no rotation.
        level.setBlock(p.pump(), AllBlocks.MECHANICAL_PUMP.getDefaultState(), 3);
        final KineticBlockEntity pump = (KineticBlockEntity) level.getBlockEntity(p.pump());
        pump.setSpeed(16);
        assertTrue(BeeFarmDriver.step(level, p, inv, false, s -> false).rotation());
        pump.setOverStressed(true);
        assertFalse(BeeFarmDriver.step(level, p, inv, false, s -> false).rotation());
    }
}
