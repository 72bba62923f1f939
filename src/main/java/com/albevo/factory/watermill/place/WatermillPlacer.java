/*
 * Turns a watermill layout into world blocks. Each cell's part picks a block state, oriented by
 * the cell's facing where the block has an axis or a facing. placeInWorld then writes those states
 * at origin plus the cell offset. Cells are written in a fixed part order and bottom-up within a
 * part, so floors and posts go down before walls and roof, and lower door halves before upper
 * ones. Hut cells and the parts named by leftAsIs are never written, so the rim and flow blocks
 * the player built stay in place.
 */
package com.albevo.factory.watermill.place;

import com.albevo.block.FactoryControllerBlock;
import com.albevo.block.ModBlocksCC;
import com.albevo.building.BlockHutWatermill;
import com.albevo.factory.cobble.place.CobblePlacer;
import com.albevo.factory.watermill.layout.WatermillCell;
import com.albevo.factory.watermill.layout.WatermillLayout;
import com.albevo.factory.watermill.layout.WatermillPart;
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
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.Property;

/** Places a {@link WatermillLayout}'s blocks relative to an origin. The wheel rim and flow cells
 *  are left as built, and the hut cell is skipped. */
public final class WatermillPlacer {

    // Placement order by part; cells of the same part are placed bottom-up.
    private static final Map<WatermillPart, Integer> ORDER = new EnumMap<>(WatermillPart.class);
    static {
        // The array index becomes the sort key, so moving a part in this list changes when its
        // cells are written. Every part placeInWorld can meet needs an entry here, because the
        // sort looks up each cell's part in ORDER.
        WatermillPart[] p = {WatermillPart.FLOOR, WatermillPart.HOUSE_FLOOR, WatermillPart.POST, WatermillPart.WALL,
                WatermillPart.BEAM, WatermillPart.DOOR_LOWER, WatermillPart.DOOR_UPPER, WatermillPart.ROOF,
                WatermillPart.TROUGH, WatermillPart.WHEEL_RIM, WatermillPart.FLOW, WatermillPart.WHEEL,
                WatermillPart.SHAFT, WatermillPart.CLUTCH, WatermillPart.CONTROLLER, WatermillPart.HUT,
                WatermillPart.WATER};
        for (int i = 0; i < p.length; i++) ORDER.put(p[i], i);
    }

    private WatermillPlacer() {}

    /** Parts that are left as the player built them. */
    public static boolean leftAsIs(WatermillPart part) {
        // placeInWorld checks this before calling stateFor, so the air that stateFor gives these
        // parts is never written.
        return part == WatermillPart.WHEEL_RIM || part == WatermillPart.FLOW;
    }

    /** The block state for a layout cell. {@code cell.facing()} orients directional blocks
     *  (beams, doors, wheel, shaft, clutch and hut). */
    public static BlockState stateFor(WatermillCell cell) {
        // The facing is converted once. Axis parts use only its axis, so opposite facings such as
        // north and south give the same block.
        Direction dir = CobblePlacer.direction(cell.facing());
        return switch (cell.part()) {
            case FLOOR -> Blocks.STONE_BRICKS.defaultBlockState();
            case HOUSE_FLOOR -> Blocks.SPRUCE_PLANKS.defaultBlockState();
            case WALL -> Blocks.CALCITE.defaultBlockState();
            case POST -> Blocks.STRIPPED_SPRUCE_LOG.defaultBlockState();
            case BEAM -> Blocks.STRIPPED_SPRUCE_LOG.defaultBlockState().setValue(RotatedPillarBlock.AXIS, dir.getAxis());
            case ROOF -> Blocks.HAY_BLOCK.defaultBlockState();
            case DOOR_LOWER -> door(dir, DoubleBlockHalf.LOWER);
            case DOOR_UPPER -> door(dir, DoubleBlockHalf.UPPER);
            case TROUGH -> Blocks.MOSSY_STONE_BRICKS.defaultBlockState();
            case WATER -> Blocks.WATER.defaultBlockState();
            case WHEEL -> AllBlocks.LARGE_WATER_WHEEL.getDefaultState().setValue(RotatedPillarBlock.AXIS, dir.getAxis());
            case WHEEL_RIM, FLOW -> Blocks.AIR.defaultBlockState();
            case SHAFT -> AllBlocks.SHAFT.getDefaultState().setValue(RotatedPillarBlock.AXIS, dir.getAxis());
            case CLUTCH -> AllBlocks.CLUTCH.getDefaultState().setValue(RotatedPillarBlock.AXIS, dir.getAxis());
            case CONTROLLER -> ModBlocksCC.FACTORY_CONTROLLER.get().defaultBlockState();
            case HUT -> ModBlocksCC.HUT_WATERMILL.get().defaultBlockState().setValue(HorizontalDirectionalBlock.FACING, dir);
        };
    }

    private static BlockState door(Direction dir, DoubleBlockHalf half) {
        // Both halves take the same facing, but each half is set by its own cell, so a door is
        // whole only when the layout holds both a DOOR_LOWER and a DOOR_UPPER cell.
        return Blocks.SPRUCE_DOOR.defaultBlockState().setValue(DoorBlock.FACING, dir).setValue(DoorBlock.HALF, half);
    }

    public static void placeInWorld(ServerLevel level, BlockPos origin, WatermillLayout layout) {
        List<WatermillCell> sorted = new ArrayList<>(layout.cells());
        // The sort runs on a copy, so the layout's own list keeps its order. The key is the part's
        // ORDER index, then y: two WALL cells at y 1 and y 0 are written y 0 first, and every WALL
        // cell comes before any ROOF cell.
        sorted.sort(Comparator.comparingInt((WatermillCell c) -> ORDER.get(c.part())).thenComparingInt(WatermillCell::y));
        for (WatermillCell cell : sorted) {
            if (cell.part() == WatermillPart.HUT || leftAsIs(cell.part())) continue;
            // Flag 3 notifies neighbours and sends the change to clients. Positions are origin
            // plus the raw cell offsets, with no rotation applied.
            level.setBlock(origin.offset(cell.x(), cell.y(), cell.z()), stateFor(cell),
                    Block.UPDATE_ALL);
        }
    }
}
