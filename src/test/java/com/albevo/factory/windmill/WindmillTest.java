/*
 * Job 18, the windmill: a level-1 mill placed by WindmillPlacer, stepped by FactoryTicker,
 * assembles its sails and reports them; a work order takes the sails down and its end puts them
 * back up; the switch powers the controller, survives NBT and reaches the view. Then the turning
 * direction of a mirrored mill and the problem and status-line rules.
 */
package com.albevo.factory.windmill;

import static org.junit.jupiter.api.Assertions.*;

import com.albevo.TestHost;
import com.albevo.block.FactoryControllerBlock;
import com.albevo.building.BuildingCreateFarmView;
import com.albevo.building.BuildingWindmill;
import com.albevo.building.ModBuildingsCC;
import com.albevo.factory.windmill.layout.WindmillCell;
import com.albevo.factory.windmill.layout.WindmillLayout;
import com.albevo.factory.windmill.layout.WindmillPart;
import com.albevo.factory.windmill.place.WindmillPlacer;
import com.ldtteam.structurize.api.RotationMirror;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.workorders.WorkOrderType;
import com.minecolonies.core.colony.workorders.WorkOrderBuilding;
import com.simibubi.create.AllBlocks;
import com.simibubi.create.content.contraptions.bearing.WindmillBearingBlockEntity;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;
import com.simibubi.create.foundation.blockEntity.behaviour.scrollValue.ScrollValueBehaviour;

import io.netty.buffer.Unpooled;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

import org.junit.jupiter.api.Test;

/**
 * Builds a level-1 windmill, gives its bearing and output block stress and speed, and checks that
 * the sails assemble and are reported. An upgrade work order must take the sails down, and
 * removing the order must put them back up. The switch must power the controller, survive NBT and
 * reach the view. Further tests cover a mirrored bearing's turning direction and the problem and
 * status-line rules fed with chosen readings.
 */
class WindmillTest {
    private static final String S = "albevo.windmill.status.";

    @Test
    void builtMillTurnsRestsForBuildersAndFollowsItsSwitch() {
        final IColony colony = TestHost.colony();
        final ServerLevel level = TestHost.level();
        final BlockPos hut = colony.getCenter();
        final BuildingWindmill mill = TestHost.building(colony, ModBuildingsCC.WINDMILL, hut, 1, RotationMirror.NONE);
        final WindmillLayout layout = WindmillLayout.of(1);
        final WindmillCell hutCell = layout.cells(WindmillPart.HUT).get(0);
        WindmillPlacer.placeInWorld(level, hut.offset(-hutCell.x(), -hutCell.y(), -hutCell.z()), layout);
        final WindmillPositions p = WindmillPositions.of(1, hut, RotationMirror.NONE);
        final WindmillBearingBlockEntity bearing = (WindmillBearingBlockEntity) level.getBlockEntity(p.bearing());
        bearing.setStressCapacity(16);
        bearing.setSpeed(-6);
        final KineticBlockEntity out = (KineticBlockEntity) level.getBlockEntity(p.output());
        out.getOrCreateNetwork();
        out.setStressCapacity(8);
        out.setSpeed(6);

        TestHost.tick(20);
        assertTrue(bearing.isRunning(), "sails assembled");
        assertFalse(level.getBlockState(p.controller()).getValue(FactoryControllerBlock.POWERED));
        // 96 matches the bearing's capacity of 16 times its speed of 6, and the load maximum of 48
        // matches the output's 8 × 6.
        assertEquals(List.of(S + "running", S + "speed[6]", S + "capacity[96, 49]", S + "load[0, 48]"),
                strings(mill.statusLines()));

        // An upgrade order for this building must replace all the lines with the single
        // construction line and stop the bearing.
        final var order = WorkOrderBuilding.create(WorkOrderType.UPGRADE, mill);
        colony.getWorkManager().addWorkOrder(order, false);
        TestHost.tick(20);
        assertFalse(bearing.isRunning(), "sails down while building");
        assertEquals(List.of(S + "construction"), strings(mill.statusLines()));
        // Removing the order is enough to bring the sails back up within 20 ticks.
        colony.getWorkManager().removeWorkOrder(order.getID());
        TestHost.tick(20);
        assertTrue(bearing.isRunning(), "sails back up");

        mill.setEnabled(false);
        assertTrue(level.getBlockState(p.controller()).getValue(FactoryControllerBlock.POWERED));
        final BuildingWindmill loaded = (BuildingWindmill) ModBuildingsCC.WINDMILL.get().produceBuilding(hut, colony);
        loaded.deserializeNBT(level.registryAccess(), mill.serializeNBT(level.registryAccess()));
        assertFalse(loaded.isEnabled());
        final RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), level.registryAccess());
        mill.serializeToView(buf, true);
        final var view = (BuildingCreateFarmView) ModBuildingsCC.WINDMILL.get().produceBuildingView(hut, null);
        view.deserialize(buf);
        assertFalse(view.data().enabled());
        assertEquals(S + "disabled", view.data().lines().get(0).getString());
    }

    @Test
    void mirroredMillTurnsItsSailsTheOtherWay() {
        final IColony colony = TestHost.colony();
        final ServerLevel level = TestHost.level();
        final RotationMirror rm = RotationMirror.MIR_R90;
        final WindmillPositions p = WindmillPositions.of(2, colony.getCenter(), rm);
        final Direction facing = rm.applyToDirection(Direction.NORTH);
        // The bearing faces NORTH turned by the mirror, and a sail frame is set directly in front
        // so that the bearing has something to assemble.
        level.setBlock(p.bearing(), AllBlocks.WINDMILL_BEARING.getDefaultState().setValue(BlockStateProperties.FACING, facing), 3);
        level.setBlock(p.bearing().relative(facing), AllBlocks.SAIL_FRAME.getDefaultState(), 3);
        final var r = WindmillDriver.step(level, p, true, false);
        assertTrue(r.turning());
        final var bearing = (WindmillBearingBlockEntity) level.getBlockEntity(p.bearing());
        // The mirrored bearing's scroll value is set to 1 by the driver's step.
        assertEquals(1, BlockEntityBehaviour.get(bearing, ScrollValueBehaviour.TYPE).getValue());
        assertTrue(p.min().getX() <= p.max().getX() && p.min().getZ() <= p.max().getZ());
    }

    @Test
    void problemsFollowConstructionAndTheSwitch() {
        final var building = new WindmillDriver.Reading(true, false, 0f, 0f, 0, 0, 0, true);
        // While building, only the pending manual block is reported, even though the sails are not
        // turning.
        assertEquals(Set.of(WindmillProblem.MANUAL_BLOCKS_PENDING), WindmillDriver.problems(building, true, 1));
        final var still = new WindmillDriver.Reading(false, true, 0f, 0f, 0, 0, 0, true);
        assertEquals(Set.of(WindmillProblem.SAILS_NOT_TURNING, WindmillProblem.OVERSTRESSED),
                WindmillDriver.problems(still, true, 0));
        // The second argument decides whether overstress is reported; sails that are not turning
        // are reported either way.
        assertEquals(Set.of(WindmillProblem.SAILS_NOT_TURNING), WindmillDriver.problems(still, false, 0));
        final var off = new WindmillDriver.Reading(false, true, -15.6f, 3f, 10, 1, 2, false);
        // The switched-off line rounds the size of -15.6 to 16, takes 49 from the caller, and
        // drops the load line.
        assertEquals(List.of(S + "disabled", S + "speed[16]", S + "capacity[10, 49]"),
                strings(WindmillStatus.lines(false, 49, off, Set.of())));
    }

    private static List<String> strings(List<Component> lines) {
        return lines.stream().map(Component::getString).toList();
    }
}
