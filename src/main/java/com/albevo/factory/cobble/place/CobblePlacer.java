/*
 * Turns a CobbleLayout into blocks in a server world. placeInWorld sorts the layout's cells by a
 * fixed part order and maps each one to a block state through stateFor and direction. It sets each
 * block at the origin plus the cell offset, then hands the power train to PowerPlacer at the
 * A_X/A_Y/A_Z offset. Deco is placed last, through DecoPlacer, with the layout's level.
 */
package com.albevo.factory.cobble.place;

import com.albevo.block.ModBlocksCC;
import com.albevo.factory.cobble.layout.CobbleCell;
import com.albevo.factory.cobble.layout.CobbleLayout;
import com.albevo.factory.cobble.layout.CobblePart;
import com.albevo.factory.deco.DecoPlacer;
import com.albevo.factory.power.PowerPlacer;
import com.albevo.farm.layout.Facing;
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

public final class CobblePlacer {
    public static final int TEST_MOTOR_RPM = 4;

    /**
     * Placement rank per part. Every CobblePart must appear in the array below, because
     * placeInWorld unboxes ORDER.get and a missing part would throw a NullPointerException.
     */
    private static final Map<CobblePart, Integer> ORDER = new EnumMap<>(CobblePart.class);

    static {
        // Walls, racks and hoppers come first, covers before lava and water, and drills before the
        // gearboxes, clutch, shaft and controller that sit above or beside them.
        CobblePart[] order = {
                CobblePart.WALL, CobblePart.RACK, CobblePart.HOPPER, CobblePart.COVER,
                CobblePart.LAVA, CobblePart.WATER, CobblePart.DRILL, CobblePart.GEARBOX,
                CobblePart.CLUTCH, CobblePart.SHAFT, CobblePart.CONTROLLER, CobblePart.HUT
        };
        for (int i = 0; i < order.length; i++) ORDER.put(order[i], i);
    }

    private CobblePlacer() {}

    /**
     * Facing matters only for some parts. Drills and hoppers take the full direction, while
     * gearbox, clutch and shaft keep just its axis, so SOUTH becomes the Z axis and UP the Y axis.
     * All other parts ignore facing.
     */
    public static BlockState stateFor(CobbleCell cell) {
        Direction dir = direction(cell.facing());
        return switch (cell.part()) {
            case WALL -> Blocks.STONE_BRICKS.defaultBlockState();
            case COVER -> Blocks.GLASS.defaultBlockState();
            case LAVA      -> Blocks.LAVA.defaultBlockState();
            case WATER     -> Blocks.WATER.defaultBlockState();
            case DRILL     -> AllBlocks.MECHANICAL_DRILL.getDefaultState()
                    .setValue(BlockStateProperties.FACING, dir);
            case HOPPER    -> Blocks.HOPPER.defaultBlockState()
                    .setValue(HopperBlock.FACING, dir);
            case RACK      -> ModBlocks.blockRack.defaultBlockState();
            case GEARBOX   -> AllBlocks.GEARBOX.getDefaultState().setValue(RotatedPillarBlock.AXIS, dir.getAxis());
            case CLUTCH    -> AllBlocks.CLUTCH.getDefaultState().setValue(RotatedPillarBlock.AXIS, dir.getAxis());
            case CONTROLLER -> ModBlocksCC.FACTORY_CONTROLLER.get().defaultBlockState();
            case SHAFT     -> AllBlocks.SHAFT.getDefaultState().setValue(RotatedPillarBlock.AXIS, dir.getAxis());
            case HUT       -> hutState(dir);
        };
    }

    /**
     * Sets HorizontalDirectionalBlock.FACING, so it expects a horizontal direction; the layout's
     * hut faces SOUTH.
     */
    static BlockState hutState(Direction dir) {
        return ModBlocksCC.HUT_COBBLE_FACTORY.get()
                .defaultBlockState()
                .setValue(HorizontalDirectionalBlock.FACING, dir);
    }

    public static void placeInWorld(ServerLevel level, BlockPos origin, CobbleLayout layout,
                                    boolean creativeMotorInsteadOfWindmill) {
        List<CobbleCell> cells = new ArrayList<>(layout.cells());
        // Ties within a part are broken by height, so the lower blocks of a part are set first.
        // For example, walls go from the floor at y=-2 up to the ring at y=0.
        cells.sort(Comparator.comparingInt((CobbleCell c) -> ORDER.get(c.part()))
                .thenComparingInt(CobbleCell::y));

        for (CobbleCell cell : cells) {
            BlockPos pos = origin.offset(cell.x(), cell.y(), cell.z());
            if (cell.part() == CobblePart.HUT) continue; // The hut is not placed here
            // Flag 3 updates neighbours and sends the change to clients.
            level.setBlock(pos, stateFor(cell), Block.UPDATE_ALL);
        }

        // The power train is placed after all cells, at origin plus (-2, 4, 1), right above the
        // single shaft block. The flag picks a creative motor instead of a windmill.
        PowerPlacer.placeInWorld(level, origin.offset(CobbleLayout.A_X, CobbleLayout.A_Y, CobbleLayout.A_Z),
                layout.power(), creativeMotorInsteadOfWindmill, true);

        // Deco is placed after both the structure and the power train.
        for (CobbleLayout.CobbleDeco d : layout.deco()) {
            level.setBlock(origin.offset(d.x(), d.y(), d.z()), stateFor(d, layout.level()), Block.UPDATE_ALL);
        }
    }

    /**
     * DecoPlacer receives the layout level along with the deco's part and facing.
     */
    public static BlockState stateFor(CobbleLayout.CobbleDeco deco, int level) {
        return DecoPlacer.stateFor(deco.part(), level, deco.facing());
    }

    /**
     * One-to-one mapping. Because the switch expression has no default, adding a Facing constant
     * fails to compile until it is mapped here.
     */
    public static Direction direction(Facing facing) {
        return switch (facing) {
            case NORTH -> Direction.NORTH;
            case SOUTH -> Direction.SOUTH;
            case EAST  -> Direction.EAST;
            case WEST  -> Direction.WEST;
            case UP    -> Direction.UP;
            case DOWN  -> Direction.DOWN;
        };
    }
}
