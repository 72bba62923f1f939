/*
 * Turns andesite layout cells into block states and writes them into a server world at an origin
 * offset. placeInWorld copies the cells, sorts them by a fixed part order and then by height, and
 * calls stateFor for every cell except the hut. hutState builds the hut block state on its own,
 * and stateFor also routes HUT cells to it.
 */
package com.albevo.factory.andesite.place;

import com.albevo.block.ModBlocksCC;
import com.albevo.factory.andesite.layout.AndesiteCell;
import com.albevo.factory.andesite.layout.AndesiteLayout;
import com.albevo.factory.andesite.layout.AndesitePart;
import com.albevo.factory.cobble.place.CobblePlacer;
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
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.PipeBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Places an {@link AndesiteLayout} directly into the world.
 */
public final class AndesitePlacer {

    /** Placement order by part. */
    private static final Map<AndesitePart, Integer> ORDER = new EnumMap<>(AndesitePart.class);
    static {
        // The array index becomes the sort key: FLOOR 0, BASIN 1, and so on up to HUT 7. Every
        // part must appear here, because a missing part makes ORDER.get return null and the
        // unboxing in the comparator then throws.
        AndesitePart[] order = {AndesitePart.FLOOR, AndesitePart.BASIN, AndesitePart.RACK,
            AndesitePart.PIPE, AndesitePart.PRESS, AndesitePart.SHAFT,
            AndesitePart.CONTROLLER, AndesitePart.HUT};
        for (int i = 0; i < order.length; i++) ORDER.put(order[i], i);
    }

    private AndesitePlacer() {}

    /** The BlockState for one cell, facing the cell's direction. */
    public static BlockState stateFor(AndesiteCell cell) {
        // The direction is derived once from the cell's facing; the press and hut use it as
        // FACING, while the shaft and pipe use only its axis.
        Direction dir = CobblePlacer.direction(cell.facing());
        return switch (cell.part()) {
            case FLOOR -> Blocks.STONE_BRICKS.defaultBlockState();
            case BASIN -> AllBlocks.BASIN.getDefaultState();
            case PRESS -> AllBlocks.MECHANICAL_PRESS.getDefaultState()
                .setValue(HorizontalDirectionalBlock.FACING, dir);
            case SHAFT -> AllBlocks.SHAFT.getDefaultState()
                .setValue(RotatedPillarBlock.AXIS, dir.getAxis());
            case PIPE -> straightPipe(dir.getAxis());
            case RACK -> ModBlocks.blockRack.defaultBlockState();
            case CONTROLLER -> ModBlocksCC.FACTORY_CONTROLLER.get().defaultBlockState();
            case HUT -> hutState(dir);
        };
    }

    /** A fluid pipe connected only on the two sides along the given axis. */
    static BlockState straightPipe(Direction.Axis axis) {
        // For axis X, EAST and WEST are set true and the other four sides false, which gives a
        // straight run.
        BlockState s = AllBlocks.FLUID_PIPE.getDefaultState();
        for (Direction d : Direction.values()) {
            s = s.setValue(PipeBlock.PROPERTY_BY_DIRECTION.get(d), d.getAxis() == axis);
        }
        return s;
    }

    static BlockState hutState(Direction dir) {
        return ModBlocksCC.HUT_ANDESITE_FACTORY.get().defaultBlockState()
            .setValue(HorizontalDirectionalBlock.FACING, dir);
    }

    /** Places every cell except the hut, in part order and then bottom-up. */
    public static void placeInWorld(ServerLevel level, BlockPos origin, AndesiteLayout layout) {
        List<AndesiteCell> cells = new ArrayList<>(layout.cells());
        // Sorts a copy, because the layout's list is unmodifiable. The order puts the basin before
        // the press above it and the press before its shafts, and within one part lower y comes
        // first.
        cells.sort(Comparator.<AndesiteCell>comparingInt(c -> ORDER.get(c.part()))
            .thenComparingInt(AndesiteCell::y));
        for (AndesiteCell cell : cells) {
            // The hut keeps its sort slot but is never placed here.
            if (cell.part() == AndesitePart.HUT) continue;
            // Flag 3 combines a block update (1) with client sync (2); the position is the origin
            // plus the cell's local offset, with no rotation applied.
            level.setBlock(origin.offset(cell.x(), cell.y(), cell.z()), stateFor(cell), Block.UPDATE_ALL);
        }
    }

}
