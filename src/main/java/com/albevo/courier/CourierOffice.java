/*
 * Builds the courier office as an ordered map from schematic position to block state, sized by
 * level. The shell is a stone brick and plank floor, log-framed plank walls and a slab-edged flat
 * roof. The door, windows, racks, barrel, lantern and hut block follow. Later puts overwrite
 * earlier ones at the same position, so these fixtures replace the shell blocks they sit in, while
 * the map keeps each position at its first insertion slot.
 */
package com.albevo.courier;

import com.albevo.block.ModBlocksCC;
import com.minecolonies.api.blocks.ModBlocks;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;

/**
 * The office geometry, generated as a plain function of the level.
 */
public final class CourierOffice {

    public static final int MAX_LEVEL = 3;

    /** Hut block offset in the schematic. */
    public static final BlockPos HUT = new BlockPos(3, 1, 4);

    private CourierOffice() {}

    /** Footprint X width: 7 at level 1, 9 from level 2. */
    public static int sizeX(int level) {
        return level >= 2 ? 9 : 7;
    }

    /** Footprint Z depth: 7 at level 1-2, 9 at 3. */
    public static int sizeZ(int level) {
        return level >= 3 ? 9 : 7;
    }

    /** Storage racks along the inner back wall: two per level. */
    public static int racks(int level) {
        // Level 1 gives two racks at x 1 and 2; level 3 gives six at x 1 to 6, which still fit
        // inside the 9-wide walls.
        return 2 * level;
    }

    /** Every block of the office at this level, in schematic coordinates. */
    public static Map<BlockPos, BlockState> blocks(int level) {
        int sx = sizeX(level);
        int sz = sizeZ(level);
        int wallH = 4; // floor at y0, walls y1..y3, flat roof y4
        Map<BlockPos, BlockState> m = new LinkedHashMap<>();

        for (int x = 0; x < sx; x++) {
            for (int z = 0; z < sz; z++) {
                // ex and ez mark the X and Z edges. Both true means a corner column; exactly one
                // means a wall.
                boolean ex = x == 0 || x == sx - 1;
                boolean ez = z == 0 || z == sz - 1;

                m.put(new BlockPos(x, 0, z),
                        (ex || ez ? Blocks.STONE_BRICKS : Blocks.SPRUCE_PLANKS).defaultBlockState());

                for (int y = 1; y < wallH; y++) {
                    if (ex && ez) {
                        m.put(new BlockPos(x, y, z), Blocks.STRIPPED_SPRUCE_LOG.defaultBlockState());
                    } else if (ex || ez) {
                        // The top wall row is a log band laid along its wall. Walls on a Z edge
                        // run along X, so the log axis is X there and Z on the X edges.
                        boolean cornerBand = y == wallH - 1;
                        m.put(new BlockPos(x, y, z), cornerBand
                                ? Blocks.STRIPPED_SPRUCE_LOG.defaultBlockState()
                                        .setValue(RotatedPillarBlock.AXIS, ez ? Direction.Axis.X : Direction.Axis.Z)
                                : Blocks.OAK_PLANKS.defaultBlockState());
                    }
                }

                // Flat roof: planks inside, slabs along the edge.
                m.put(new BlockPos(x, wallH, z),
                        (ex || ez ? Blocks.SPRUCE_SLAB : Blocks.SPRUCE_PLANKS).defaultBlockState());
            }
        }

        // Front door in the z = 0 wall, windows mid-wall on both X sides.
        m.put(new BlockPos(3, 1, 0), door(DoubleBlockHalf.LOWER));
        m.put(new BlockPos(3, 2, 0), door(DoubleBlockHalf.UPPER));
        // sz / 2 centres the windows: z 3 when the depth is 7, z 4 when it is 9.
        m.put(new BlockPos(0, 2, sz / 2), Blocks.GLASS_PANE.defaultBlockState());
        m.put(new BlockPos(sx - 1, 2, sz / 2), Blocks.GLASS_PANE.defaultBlockState());

        // Racks along the inner back wall.
        for (int x = 1; x <= racks(level); x++) {
            // sz - 2 is the row just inside the back wall, for example z 5 at depth 7.
            m.put(new BlockPos(x, 1, sz - 2), ModBlocks.blockRack.defaultBlockState());
        }

        // A barrel with a lantern on top in the corner.
        m.put(new BlockPos(1, 1, 1), Blocks.BARREL.defaultBlockState());
        m.put(new BlockPos(1, 2, 1), Blocks.LANTERN.defaultBlockState());

        // The hut block.
        m.put(HUT, ModBlocksCC.HUT_FACTORY_COURIER.get()
                .defaultBlockState().setValue(HorizontalDirectionalBlock.FACING, Direction.NORTH));
        return m;
    }

    /**
     * Both door halves face north with the given half, matching the hut block's facing.
     */
    private static BlockState door(DoubleBlockHalf half) {
        return Blocks.SPRUCE_DOOR.defaultBlockState()
                .setValue(DoorBlock.FACING, Direction.NORTH)
                .setValue(DoorBlock.HALF, half);
    }
}
