/*
 * Defines a fixed dock template of 9 by 9 by 5 cells in local coordinates, where rows with z below
 * SHORE face the water and the rest form the land strip. blocks() builds the whole ordered map
 * from local position to block state: a floor on the shore rows, a three-wide pier reaching across
 * the water rows, then fences, lanterns, barrels, hay and the dock hut at HUT. onPier and kept
 * sort the water-side cells, so a caller can tell pier cells from open cells at y 0, such as the
 * MOORINGS positions.
 */
package com.albevo.boat;

import com.albevo.block.ModBlocksCC;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.state.BlockState;

public final class DockLayout {

    public static final int WIDTH = 9;
    public static final int DEPTH = 9;
    public static final int HEIGHT = 5;
    /**
     * First z of the land strip: z 0 to 4 is the water side with the pier, and z 5 to 8 is shore.
     */
    public static final int SHORE = 5;

    /**
     * Sits on the shore strip one block above the floor, in the centre column of the pier.
     */
    public static final BlockPos HUT = new BlockPos(4, 1, 7);

    /**
     * These lie at y 0 in columns 1 and 7, outside the pier, so kept() reports true for every one
     * of them.
     */
    public static final List<BlockPos> MOORINGS = List.of(
            new BlockPos(1, 0, 1), new BlockPos(1, 0, 3),
            new BlockPos(7, 0, 1), new BlockPos(7, 0, 3));

    /**
     * These lie on the pier's outer columns 3 and 5 at z 1 and 3, between the fence posts at z 0
     * and 2.
     */
    public static final List<BlockPos> BOARDING = List.of(
            new BlockPos(3, 1, 1), new BlockPos(3, 1, 3),
            new BlockPos(5, 1, 1), new BlockPos(5, 1, 3));

    private DockLayout() {}

    public static boolean onPier(int x, int z) {
        // Pier cells are columns 3 to 5 on the water side only: (4, 2) is on it, (4, 5) is shore,
        // and (2, 0) is open water.
        return z < SHORE && x >= 3 && x <= 5;
    }

    public static Map<BlockPos, BlockState> blocks() {
        // The insertion order is kept, so callers that iterate get the floor first and the
        // fittings after it.
        Map<BlockPos, BlockState> m = new LinkedHashMap<>();

        for (int x = 0; x < WIDTH; x++) {
            for (int z = 0; z < DEPTH; z++) {
                if (z >= SHORE) {
                    // On the shore rows the floor is cobblestone in the outer columns x 0 and x 8,
                    // with planks in between.
                    boolean edge = x == 0 || x == WIDTH - 1;
                    m.put(new BlockPos(x, 0, z),
                            (edge ? Blocks.COBBLESTONE : Blocks.SPRUCE_PLANKS).defaultBlockState());
                } else if (onPier(x, z)) {
                    // On the pier the centre column gets planks and the two side columns get
                    // stripped logs.
                    m.put(new BlockPos(x, 0, z),
                            (x == 4 ? Blocks.SPRUCE_PLANKS : Blocks.STRIPPED_SPRUCE_LOG).defaultBlockState());
                }
            }
        }

        BlockState fence = Blocks.SPRUCE_FENCE.defaultBlockState();
        for (BlockPos p : List.of(new BlockPos(3, 1, 0), new BlockPos(5, 1, 0),
                new BlockPos(3, 1, 2), new BlockPos(5, 1, 2))) {
            m.put(p, fence);
        }
        // These lanterns stand on the two fence posts at the pier's far end, z 0, in their default
        // state.
        m.put(new BlockPos(3, 2, 0), Blocks.LANTERN.defaultBlockState());
        m.put(new BlockPos(5, 2, 0), Blocks.LANTERN.defaultBlockState());
        m.put(new BlockPos(1, 1, 7), Blocks.BARREL.defaultBlockState());
        m.put(new BlockPos(2, 1, 7), Blocks.BARREL.defaultBlockState());
        m.put(new BlockPos(1, 2, 7), Blocks.BARREL.defaultBlockState());
        m.put(new BlockPos(6, 1, 7), Blocks.HAY_BLOCK.defaultBlockState());
        m.put(new BlockPos(7, 1, 7), Blocks.BARREL.defaultBlockState());

        // Fence posts at both ends of the first shore row, each with a standing lantern (HANGING
        // false) on top.
        for (BlockPos p : List.of(new BlockPos(0, 1, 5), new BlockPos(8, 1, 5))) {
            m.put(p, fence);
            m.put(p.above(), Blocks.LANTERN.defaultBlockState()
                    .setValue(LanternBlock.HANGING, false));
        }

        // Faces north, toward lower z, which is the water side and the pier.
        m.put(HUT, ModBlocksCC.HUT_DOCK.get().defaultBlockState()
                .setValue(HorizontalDirectionalBlock.FACING,
                        Direction.NORTH));
        return m;
    }

    // Water-level cells in front of the shore that are not part of the pier.
    public static boolean kept(BlockPos local) {
        // For example, the mooring (1, 0, 1) is kept, the pier cell (4, 0, 1) is not, and no cell
        // above y 0 ever is.
        return local.getY() == 0 && local.getZ() < SHORE && !onPier(local.getX(), local.getZ());
    }
}
