/*
 * Turns a WashLayout into blocks in a ServerLevel. stateFor maps each cell's part to a blockstate.
 * Cells are placed in the fixed part rank held by ORDER, lowest y first within a rank, after their
 * position and state are rotated by the given RotationMirror. The power train is then handed to
 * PowerPlacer at the drive offset, and decoration blocks go in last with states chosen for the
 * layout's level.
 */
package com.albevo.factory.wash.place;

import com.albevo.block.ModBlocksCC;
import com.albevo.factory.cobble.place.CobblePlacer;
import com.albevo.factory.deco.DecoPlacer;
import com.albevo.factory.power.PowerPlacer;
import com.albevo.factory.wash.layout.WashCell;
import com.albevo.factory.wash.layout.WashLayout;
import com.albevo.factory.wash.layout.WashPart;
import com.ldtteam.structurize.api.RotationMirror;
import com.minecolonies.api.blocks.ModBlocks;
import com.simibubi.create.AllBlocks;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HopperBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

/**
 * Places the wash plant in the world. The drivetrain comes from {@link PowerPlacer}.
 */
public final class WashPlacer {

    public static final int TEST_MOTOR_RPM = 4;

    /**
     * Rank of each part in placement order. Every WashPart must have an entry, or ORDER.get
     * returns null and the sort throws a NullPointerException when unboxing.
     */
    private static final Map<WashPart, Integer> ORDER = new EnumMap<>(WashPart.class);

    static {
        // Floor and glass come first, then containers and water, then redstone blocks ahead of the
        // wheels and drivetrain, so each gearshift goes in after its redstone block. The
        // controller and hut rank last.
        final WashPart[] order = {
                WashPart.FLOOR, WashPart.GLASS,
                WashPart.BUFFER, WashPart.RACK, WashPart.DEPOT,
                WashPart.WATER, WashPart.CHUTE, WashPart.HOPPER,
                WashPart.REDSTONE_BLOCK, WashPart.CRUSHING_WHEEL, WashPart.FAN,
                WashPart.GEARBOX, WashPart.GEARSHIFT, WashPart.CLUTCH, WashPart.SHAFT,
                WashPart.CONTROLLER,
                WashPart.HUT
        };
        for (int i = 0; i < order.length; i++) ORDER.put(order[i], i);
    }

    private WashPlacer() {}

    /** Blockstate for one wash-plant cell. */
    public static BlockState stateFor(final WashCell cell) {
        // Hopper, fan and hut use the full direction. Wheels, gearboxes, shafts, gearshifts and
        // clutches keep only its axis, so NORTH and SOUTH give the same state. The remaining parts
        // ignore it.
        final Direction dir = CobblePlacer.direction(cell.facing());
        return switch (cell.part()) {
            case FLOOR -> Blocks.STONE_BRICKS.defaultBlockState();
            case GLASS -> Blocks.GLASS.defaultBlockState();
            case WATER -> Blocks.WATER.defaultBlockState();
            case CRUSHING_WHEEL -> AllBlocks.CRUSHING_WHEEL.getDefaultState()
                    .setValue(RotatedPillarBlock.AXIS, dir.getAxis());
            case HOPPER -> Blocks.HOPPER.defaultBlockState().setValue(HopperBlock.FACING, dir);
            case CHUTE -> AllBlocks.CHUTE.getDefaultState();
            case BUFFER -> Blocks.CHEST.defaultBlockState();
            case DEPOT -> AllBlocks.DEPOT.getDefaultState();
            case FAN -> AllBlocks.ENCASED_FAN.getDefaultState()
                    .setValue(BlockStateProperties.FACING, dir);
            case RACK -> ModBlocks.blockRack.defaultBlockState();
            case GEARBOX -> AllBlocks.GEARBOX.getDefaultState()
                    .setValue(RotatedPillarBlock.AXIS, dir.getAxis());
            case SHAFT -> AllBlocks.SHAFT.getDefaultState()
                    .setValue(RotatedPillarBlock.AXIS, dir.getAxis());
            // Gearshifts are placed already powered, matching the redstone block the layout puts
            // beside or above each one.
            case GEARSHIFT -> AllBlocks.GEARSHIFT.getDefaultState()
                    .setValue(RotatedPillarBlock.AXIS, dir.getAxis())
                    .setValue(BlockStateProperties.POWERED, true);
            case REDSTONE_BLOCK -> Blocks.REDSTONE_BLOCK.defaultBlockState();
            case CLUTCH -> AllBlocks.CLUTCH.getDefaultState()
                    .setValue(RotatedPillarBlock.AXIS, dir.getAxis());
            case CONTROLLER -> ModBlocksCC.FACTORY_CONTROLLER.get()
                    .defaultBlockState();
            case HUT -> hutState(dir);
        };
    }

    /** Blockstate for a decoration at the given scale level. */
    public static BlockState stateFor(final WashLayout.WashDeco deco, final int level) {
        // Decoration states depend on the level as well as part and facing; DecoPlacer picks them.
        return DecoPlacer.stateFor(deco.part(), level, deco.facing());
    }

    /** Hut block with its facing set. */
    static BlockState hutState(final Direction dir) {
        return ModBlocksCC.HUT_GRAVEL_WASH.get().defaultBlockState()
                .setValue(HorizontalDirectionalBlock.FACING, dir);
    }

    /**
     * Place the wash plant relative to {@code origin}.
     *
     * @param creativeMotorInsteadOfWindmill place a creative motor instead
     *                                       of the windmill bearing.
     */
    public static void placeInWorld(final ServerLevel level,
                                    final BlockPos origin,
                                    final WashLayout layout,
                                    final boolean creativeMotorInsteadOfWindmill) {
        placeInWorld(level, origin, layout, creativeMotorInsteadOfWindmill, RotationMirror.NONE);
    }

    public static void placeInWorld(final ServerLevel level,
                                    final BlockPos origin,
                                    final WashLayout layout,
                                    final boolean creativeMotorInsteadOfWindmill,
                                    final RotationMirror rotationMirror) {
        // Place in part order, bottom-up within each part.
        final List<WashCell> cells = new ArrayList<>(layout.cells());
        // The layout's list is unmodifiable, so it is copied before sorting. List.sort is stable,
        // so cells of equal rank and height keep their layout order. For example, every FLOOR cell
        // (rank 0) goes in before any GLASS cell (rank 1), and the chute at y=2 before the one at
        // y=3.
        cells.sort(Comparator.<WashCell>comparingInt(c -> ORDER.get(c.part()))
                .thenComparingInt(WashCell::y));
        for (final WashCell cell : cells) {
            if (cell.part() == WashPart.HUT) {
                continue; // the hut is not placed here
            }
            // The relative position is rotated and mirrored first, then added to origin; the state
            // goes through the same RotationMirror, so facings and axes turn with it.
            final BlockPos pos = origin.offset(
                    rotationMirror.applyToPos(new BlockPos(cell.x(), cell.y(), cell.z())));
            level.setBlock(pos, rotationMirror.applyToBlockState(stateFor(cell)), Block.UPDATE_ALL);
        }

        // the power train above the drive column
        PowerPlacer.placeInWorld(
                level, origin.offset(rotationMirror.applyToPos(new BlockPos(WashLayout.DRIVE_X, WashLayout.DRIVE_Y, WashLayout.DRIVE_Z))),
                layout.power(), creativeMotorInsteadOfWindmill, true, rotationMirror);

        // The drive offset above is transformed like any cell, keeping the power train on the
        // drive column under rotation. Decoration then goes in last, using the layout's level for
        // its states.
        for (final WashLayout.WashDeco d : layout.deco()) {
            final BlockPos pos = origin.offset(
                    rotationMirror.applyToPos(new BlockPos(d.x(), d.y(), d.z())));
            level.setBlock(pos, rotationMirror.applyToBlockState(stateFor(d, layout.level())), Block.UPDATE_ALL);
        }
    }
}
