/*
 * Job 17, the watermill: a level-2 mill placed by WatermillPlacer, stepped by FactoryTicker,
 * reports its wheels, output and load and the blocks still to finish by hand; its switch powers
 * the controller, survives NBT and reaches the view. Then the positions under every rotation, the
 * problem rules and the status lines of a switched-off mill.
 */
package com.albevo.factory.watermill;

import static org.junit.jupiter.api.Assertions.*;

import com.albevo.TestHost;
import com.albevo.block.FactoryControllerBlock;
import com.albevo.building.BuildingCreateFarmView;
import com.albevo.building.BuildingWatermill;
import com.albevo.building.ModBuildingsCC;
import com.albevo.factory.watermill.layout.WatermillCell;
import com.albevo.factory.watermill.layout.WatermillLayout;
import com.albevo.factory.watermill.layout.WatermillPart;
import com.albevo.factory.watermill.place.WatermillPlacer;
import com.albevo.placement.ManualFinishTracker;
import com.ldtteam.structurize.api.RotationMirror;
import com.minecolonies.api.colony.IColony;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import io.netty.buffer.Unpooled;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

/**
 * Builds a level-2 watermill, gives its wheels and output block stress and speed by hand, and
 * checks its status lines, a pending hand-finished block, and the controller and switch across NBT
 * and the view. It then checks positions under every rotation and mirror, and the rule and
 * status-line functions fed with chosen readings. The expected strings show each key followed by
 * its arguments in brackets, as Component.getString renders them here.
 */
class WatermillTest {
    private static final String S = "albevo.watermill.status.";

    @Test
    void builtMillReportsItsWheelsAndFollowsItsSwitch() {
        final IColony colony = TestHost.colony();
        final ServerLevel level = TestHost.level();
        final BlockPos hut = colony.getCenter();
        // The building is registered before the layout is placed, the reverse of the factory
        // tests.
        final BuildingWatermill mill = TestHost.building(colony, ModBuildingsCC.WATERMILL, hut, 2, RotationMirror.NONE);
        final WatermillLayout layout = WatermillLayout.of(2);
        final WatermillCell hutCell = layout.cells(WatermillPart.HUT).get(0);
        WatermillPlacer.placeInWorld(level, hut.offset(-hutCell.x(), -hutCell.y(), -hutCell.z()), layout);
        final WatermillPositions p = WatermillPositions.of(2, hut, RotationMirror.NONE);
        for (BlockPos wheel : p.wheels()) {
            final KineticBlockEntity w = (KineticBlockEntity) level.getBlockEntity(wheel);
            // Each wheel turns at -8 with capacity 16; the status line reports the output's speed
            // of 8.
            w.setStressCapacity(16);
            w.setSpeed(-8);
        }
        final KineticBlockEntity out = (KineticBlockEntity) level.getBlockEntity(p.output());
        out.getOrCreateNetwork();
        out.setStressCapacity(32);
        out.setSpeed(8);
        final BlockPos rim = p.wheels().get(0).above();
        ManualFinishTracker.record(level, rim, Blocks.SPRUCE_PLANKS.defaultBlockState());

        TestHost.tick(20);

        assertFalse(level.getBlockState(p.controller()).getValue(FactoryControllerBlock.POWERED));
        // 256 matches two wheels at capacity 16 and speed 8 (2 × 16 × 8), and the load maximum of
        // 256 matches the output's 32 × 8. The manual line names the recorded block and the rim's
        // coordinates.
        assertEquals(List.of(S + "running", S + "speed[8]", S + "capacity[256, 2]", S + "load[0, 256]",
                "albevo.watermill.problem.manual_blocks_pending",
                "albevo.notice.manual.line[block.minecraft.spruce_planks, " + rim.getX() + ", " + rim.getY() + ", "
                        + rim.getZ() + "]"), strings(mill.statusLines()));
        // This places the block the tracker recorded. The lines checked later come from a
        // switched-off mill, which shows only three.
        level.setBlock(rim, Blocks.SPRUCE_PLANKS.defaultBlockState(), 3);

        mill.setEnabled(false);
        // Switching off powers the controller, while the running mill left it unpowered.
        assertTrue(level.getBlockState(p.controller()).getValue(FactoryControllerBlock.POWERED));
        final BuildingWatermill loaded = (BuildingWatermill) ModBuildingsCC.WATERMILL.get().produceBuilding(hut, colony);
        loaded.deserializeNBT(level.registryAccess(), mill.serializeNBT(level.registryAccess()));
        assertFalse(loaded.isEnabled());
        final RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), level.registryAccess());
        mill.serializeToView(buf, true);
        final var view = (BuildingCreateFarmView) ModBuildingsCC.WATERMILL.get().produceBuildingView(hut, null);
        view.deserialize(buf);
        assertFalse(view.data().enabled());
        assertEquals(List.of(S + "disabled", S + "speed[8]", S + "capacity[256, 2]"), strings(view.data().lines()));
    }

    @Test
    void positionsTurnAboutTheHutAndStayOrdered() {
        final BlockPos hut = new BlockPos(100, 64, 200);
        assertEquals(hut.offset(3, 1, 2), WatermillPositions.of(1, hut, RotationMirror.NONE).clutch());
        // R90 maps an offset (x, y, z) to (-z, y, x), so the level-1 clutch at (3, 1, 2) becomes
        // (-2, 1, 3).
        assertEquals(hut.offset(-2, 1, 3), WatermillPositions.of(1, hut, RotationMirror.R90).clutch());
        assertEquals(hut.offset(2, 1, 2), WatermillPositions.of(1, hut, RotationMirror.MIR_NONE).output());
        // Every rotation and mirror must keep the level-3 key blocks, the hut included, inside min
        // and max.
        for (RotationMirror rm : RotationMirror.values()) {
            final WatermillPositions p = WatermillPositions.of(3, hut, rm);
            assertEquals(3, p.wheels().size());
            for (BlockPos c : List.of(p.clutch(), p.output(), p.controller(), p.wheels().get(2), hut)) {
                assertTrue(inside(c, p.min(), p.max()), rm + " " + c);
            }
        }
        assertThrows(IllegalArgumentException.class, () -> WatermillPositions.of(4, hut, RotationMirror.NONE));
    }

    @Test
    void problemsAndLinesFollowTheSwitch() {
        assertEquals(Set.of(WatermillProblem.NO_WATER_FLOW), WatermillRules.problems(true, 0F, false, 0));
        assertEquals(Set.of(WatermillProblem.OVERSTRESSED, WatermillProblem.MANUAL_BLOCKS_PENDING),
                WatermillRules.problems(true, -0.5F, true, 2));
        assertEquals(Set.of(), WatermillRules.problems(false, 4F, true, 0), "overstress ignored while off");
        // 300 matches 3 × 12.5 × 8, with the negative speed counted by its size.
        assertEquals(300, WatermillRules.capacitySu(3, -12.5F, 8F));
        final var r = new WatermillDriver.Reading(-7.6F, 20F, 128, 64, 256, false);
        // A switched-off mill shows 8, the first reading value -7.6 rounded by its size, and drops
        // the load and problem lines. A running mill shows the second value, 20.
        assertEquals(List.of(S + "disabled", S + "speed[8]", S + "capacity[128, 1]"),
                strings(WatermillStatus.lines(false, 1, r, Set.of())));
        assertEquals(List.of(S + "running", S + "speed[20]", S + "capacity[128, 1]", S + "load[64, 256]",
                "albevo.watermill.problem.overstressed"),
                strings(WatermillStatus.lines(true, 1, r, Set.of(WatermillProblem.OVERSTRESSED))));
    }

    private static boolean inside(BlockPos c, BlockPos min, BlockPos max) {
        return c.getX() >= min.getX() && c.getX() <= max.getX() && c.getY() >= min.getY() && c.getY() <= max.getY()
                && c.getZ() >= min.getZ() && c.getZ() <= max.getZ();
    }

    private static List<String> strings(List<Component> lines) {
        return lines.stream().map(Component::getString).toList();
    }
}
