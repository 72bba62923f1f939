/*
 * Describes the horse station as a fixed map from pad-relative offsets to block states, plus the
 * post and hut positions other code can look up. blocks fills a fresh LinkedHashMap layer by
 * layer, so iteration follows insertion order and a later put at the same offset replaces an
 * earlier one. The ground is laid first, then the rail, pillars, roof, counter, fittings and
 * finally the hut. stand derives where a horse waits from a post position.
 */
package com.albevo.horse;

import com.albevo.block.ModBlocksCC;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.LayeredCauldronBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.SlabType;

/**
 * Block layout of the horse station, as offsets from one corner of its pad. The hitching rail runs
 * along z = 5 under a roof, with the hut behind it.
 */
public final class HorseStationLayout {

    /** Footprint of the pad, in blocks. */
    public static final int WIDTH = 13;
    /**
     * WIDTH runs along x and DEPTH along z in the loops below.
     */
    public static final int DEPTH = 7;
    /** Height of the structure, in blocks. */
    public static final int HEIGHT = 6;

    /** Position of the hut block. */
    public static final BlockPos HUT = new BlockPos(6, 1, 6);

    /** The hitching posts on the rail, west to east. */
    public static final List<BlockPos> POSTS = List.of(
        new BlockPos(2, 1, 5),
        new BlockPos(4, 1, 5),
        new BlockPos(6, 1, 5),
        new BlockPos(8, 1, 5),
        new BlockPos(10, 1, 5));

    /** Height of the roof layer. */
    private static final int ROOF = 4;

    private HorseStationLayout() {
    }

    /** Where a horse stands for {@code post}: two blocks north of it. */
    public static BlockPos stand(final BlockPos post) {
        // For post (6,1,5) this gives (6,1,3), on the dirt path in front of the shelter and under
        // the bottom-slab eave row.
        return post.offset(0, 0, -2);
    }

    /** The full block plan: ground, rail, pillars, roof, counter, hay, water, lanterns and the hut. */
    public static Map<BlockPos, BlockState> blocks() {
        final Map<BlockPos, BlockState> map = new LinkedHashMap<>();
        // Ground: cobblestone under the shelter, dirt path in front with gravel at the two side edges.
        for (int x = 0; x < WIDTH; x++) {
            for (int z = 0; z < DEPTH; z++) {
                // Rows z = 0 to 3 are the open path and rows z = 4 to 6 are cobblestone; the
                // gravel edges at x = 0 and x = 12 appear only on path rows.
                final Block ground = z >= 4 ? Blocks.COBBLESTONE
                    : (x == 0 || x == WIDTH - 1 ? Blocks.GRAVEL : Blocks.DIRT_PATH);
                map.put(new BlockPos(x, 0, z), ground.defaultBlockState());
            }
        }
        // Hitching rail: upright oak at the posts, sideways oak between them.
        for (int x = 2; x <= 10; x++) {
            final BlockPos at = new BlockPos(x, 1, 5);
            // BlockPos compares by value, so x = 2, 4, 6, 8 and 10 get upright oak and x = 3, 5, 7
            // and 9 get oak lying along X, joining the posts.
            map.put(at, PackPosts.oak(POSTS.contains(at) ? Direction.Axis.Y : Direction.Axis.X));
        }
        // Corner pillars of stripped spruce up to the roof.
        for (final int x : new int[]{1, 11}) {
            for (final int z : new int[]{4, 6}) {
                // y runs 1 to 3, giving three logs per pillar that reach just below the roof layer
                // at y = 4.
                for (int y = 1; y < ROOF; y++) {
                    map.put(new BlockPos(x, y, z), Blocks.STRIPPED_SPRUCE_LOG.defaultBlockState());
                }
            }
        }
        // Roof: top slabs, with bottom slabs along the front and side edges.
        for (int x = 0; x < WIDTH; x++) {
            for (int z = 3; z < DEPTH; z++) {
                // Row z = 3 overhangs one block in front of the pillars at z = 4; the back edge at
                // z = 6 is not eaves and gets top slabs.
                final boolean eaves = z == 3 || x == 0 || x == WIDTH - 1;
                map.put(new BlockPos(x, ROOF, z), Blocks.SPRUCE_SLAB.defaultBlockState().setValue(
                    SlabBlock.TYPE, eaves ? SlabType.BOTTOM : SlabType.TOP));
            }
        }
        // Counter of spruce planks behind the rail, left open where the hut stands.
        for (int x = 2; x <= 10; x++) {
            // The hut itself is placed at (6,1,6) at the end.
            if (x != HUT.getX()) {
                map.put(new BlockPos(x, 1, 6), Blocks.SPRUCE_PLANKS.defaultBlockState());
            }
        }
        // Hay bales at the west end.
        map.put(new BlockPos(0, 1, 5), Blocks.HAY_BLOCK.defaultBlockState());
        // Two bales sit side by side at x = 0, with a third stacked on the one at z = 6.
        map.put(new BlockPos(0, 1, 6), Blocks.HAY_BLOCK.defaultBlockState());
        map.put(new BlockPos(0, 2, 6), Blocks.HAY_BLOCK.defaultBlockState());
        // Full water cauldrons at the east end.
        map.put(new BlockPos(12, 1, 5), Blocks.WATER_CAULDRON.defaultBlockState().setValue(
            LayeredCauldronBlock.LEVEL, 3));
        // Level 3 is the highest cauldron level, so both cauldrons start full.
        map.put(new BlockPos(12, 1, 6), Blocks.WATER_CAULDRON.defaultBlockState().setValue(
            LayeredCauldronBlock.LEVEL, 3));
        // Hanging lanterns over the rail.
        map.put(new BlockPos(3, 3, 5), Blocks.LANTERN.defaultBlockState().setValue(LanternBlock.HANGING, true));
        // At y = 3 the hanging lanterns sit just under the roof, over rail positions x = 3 and x =
        // 9.
        map.put(new BlockPos(9, 3, 5), Blocks.LANTERN.defaultBlockState().setValue(LanternBlock.HANGING, true));
        // The hut, facing north toward the rail.
        map.put(HUT, ModBlocksCC.HUT_HORSE_STATION.get().defaultBlockState()
            .setValue(HorizontalDirectionalBlock.FACING, Direction.NORTH));
        // Each call builds and returns a new map.
        return map;
    }
}
