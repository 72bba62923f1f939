/*
 * Defines the industrial complex's blueprint in hut-local coordinates. presses, millstones, fan,
 * burner and lineEnd decide which machines exist at a level, and IndustryDriver converts them to
 * world positions through HUT. blocks assembles the full block map for a level in placement order.
 * Later entries at the same position override earlier ones, so machines replace shaft pieces while
 * keeping the shaft's place in the order.
 */
package com.albevo.industry;

import com.albevo.block.ModBlocksCC;
import com.minecolonies.api.blocks.ModBlocks;
import com.simibubi.create.AllBlocks;
import com.simibubi.create.content.processing.burner.BlazeBurnerBlock;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * Hut-local layout of the industrial complex, a {@value #WIDTH}×{@value #DEPTH} footprint with the
 * machines on one shaft line along +X at y = {@value #LINE_Y}, z = {@value #LINE_Z}.
 *
 * <ul>
 *   <li><b>Presses</b>: the first ({@code x=3}) from level 1, the second ({@code x=4}) from level 4,
 *       each with a depot at y = 1 below it.</li>
 *   <li><b>Millstones</b>: the first ({@code x=6}) from level 2, the second ({@code x=7}) from level 5,
 *       each on a gearbox at shaft height directly below it.</li>
 *   <li><b>Furnace part</b>, from level 3: the encased fan ({@code x=10}, facing east) and the blaze
 *       burner beside it ({@code x=11}) on a two-block stone column.</li>
 * </ul>
 */
public final class IndustryLayout {
    /** The highest level of the complex. */
    public static final int MAX_LEVEL = 5;

    /**
     * The footprint size; the floor covers x from 0 to 12 and z from 0 to 8.
     */
    public static final int WIDTH = 13;
    public static final int DEPTH = 9;

    /** Height of the shaft line. */
    static final int LINE_Y = 3;

    /** Z of the shaft line. */
    static final int LINE_Z = 4;

    /** The hut block, local position. */
    public static final BlockPos HUT = new BlockPos(6, 1, 0);

    /** The rack, local position. */
    public static final BlockPos RACK = new BlockPos(8, 1, 1);

    /** Where the input shaft stands (start of the line). */
    public static final BlockPos INPUT = new BlockPos(0, LINE_Y, LINE_Z);

    private IndustryLayout() {}

    /** One stop on the shaft line. */
    static BlockPos line(int x) {
        // Every stop lies at the fixed line height and depth, so only x varies.
        return new BlockPos(x, LINE_Y, LINE_Z);
    }

    /**
     * The presses on the shaft line, built at this level. The first press is there from level 1, the
     * second from level 4.
     */
    public static List<BlockPos> presses(int level) {
        // A mutable list, so the level-4 press can be appended.
        List<BlockPos> out = new ArrayList<>(List.of(line(3)));
        if (level >= 4) out.add(line(4));
        return out;
    }

    /**
     * The millstones, each directly above a stop on the shaft line. The first from level 2, the second
     * from level 5.
     */
    public static List<BlockPos> millstones(int level) {
        List<BlockPos> out = new ArrayList<>();
        // Millstones sit one above the line stop; the stop itself gets the gearbox in blocks.
        if (level >= 2) out.add(line(6).above());
        if (level >= 5) out.add(line(7).above());
        return out;
    }

    /** The encased fan position on the line; built from level 3. */
    public static BlockPos fan() {
        return line(10);
    }

    /** The blaze burner, one step past the fan; built from level 3. */
    public static BlockPos burner() {
        return line(11);
    }

    /** Last shaft stop on the line at this level. */
    static int lineEnd(int level) {
        // Level 1 ends at the first press (3), level 2 at the first millstone's gearbox (6), and
        // level 3 and up at the fan (10). The burner at 11 is past the shaft's end. Levels below 1
        // give 3.
        return level >= 3 ? 10 : level >= 2 ? 6 : 3;
    }

    /** All blocks of the complex for the level, relative to the footprint origin, in placement order. */
    public static Map<BlockPos, BlockState> blocks(int level) {
        Map<BlockPos, BlockState> result = new LinkedHashMap<>();
        // Floor: stone bricks with a polished andesite border.
        for (int x = 0; x < WIDTH; x++) {
            for (int z = 0; z < DEPTH; z++) {
                // Edge tiles form the border: x equal to 0 or 12, or z equal to 0 or 8.
                boolean border = x == 0 || x == WIDTH - 1 || z == 0 || z == DEPTH - 1;
                result.put(new BlockPos(x, 0, z), border
                        ? Blocks.POLISHED_ANDESITE.defaultBlockState()
                        : Blocks.STONE_BRICKS.defaultBlockState());
            }
        }
        // The shaft, exactly as far as the current level reaches.
        BlockState shaft = AllBlocks.SHAFT.getDefaultState().setValue(RotatedPillarBlock.AXIS, Direction.Axis.X);
        // Putting a value on an existing key of a LinkedHashMap keeps its first insertion slot. So
        // the press, gearbox and fan placed later replace these shaft pieces but are placed in the
        // shaft's order.
        for (int x = 0; x <= lineEnd(level); x++) result.put(line(x), shaft);
        // Presses with a depot at y = 1 below each.
        for (BlockPos press : presses(level)) {
            result.put(press,
                    AllBlocks.MECHANICAL_PRESS.getDefaultState().setValue(HorizontalDirectionalBlock.FACING, Direction.EAST));
            // The depot goes at y = 1 under each press; y = 2 between them is left out of the map.
            result.put(new BlockPos(press.getX(), LINE_Y - 2, LINE_Z), AllBlocks.DEPOT.getDefaultState());
        }
        for (BlockPos mill : millstones(level)) {
            // The gearbox on the shaft drives the millstone above it.
            result.put(mill.below(),
                    AllBlocks.GEARBOX.getDefaultState().setValue(RotatedPillarBlock.AXIS, Direction.Axis.Z));
            result.put(mill, AllBlocks.MILLSTONE.getDefaultState());
        }
        if (level >= 3) {
            result.put(fan(),
                    AllBlocks.ENCASED_FAN.getDefaultState().setValue(BlockStateProperties.FACING, Direction.EAST));
            result.put(burner(),
                    AllBlocks.BLAZE_BURNER.getDefaultState().setValue(BlazeBurnerBlock.HEAT_LEVEL, BlazeBurnerBlock.HeatLevel.SMOULDERING));
            // Stone column under the burner.
            result.put(burner().below(), Blocks.STONE_BRICKS.defaultBlockState());
            // The column fills y = 1 and y = 2 under the burner at shaft height.
            result.put(burner().below(2), Blocks.STONE_BRICKS.defaultBlockState());
        }
        // Two-high stone brick wall supports under the shaft, where the line reaches them.
        for (int x : new int[] {1, 5, 9}) {
            // The support at x = 1 is there at every level, the one at x = 5 from level 2, and the
            // one at x = 9 from level 3.
            if (x <= lineEnd(level)) {
                result.put(new BlockPos(x, 1, LINE_Z), Blocks.STONE_BRICK_WALL.defaultBlockState());
                result.put(new BlockPos(x, 2, LINE_Z), Blocks.STONE_BRICK_WALL.defaultBlockState());
            }
        }
        // Four lantern posts near the corners.
        for (int[] corner : new int[][] {{1, 1}, {11, 1}, {1, 7}, {11, 7}}) {
            BlockPos post = new BlockPos(corner[0], 1, corner[1]);
            result.put(post, Blocks.SPRUCE_FENCE.defaultBlockState());
            result.put(post.above(), Blocks.SPRUCE_FENCE.defaultBlockState());
            // Each post is two fences at y = 1 and 2, topped by a standing lantern at y = 3.
            result.put(post.above(2), Blocks.LANTERN.defaultBlockState().setValue(LanternBlock.HANGING, false));
        }
        // Rack and hut block.
        result.put(RACK, ModBlocks.blockRack.defaultBlockState());
        // The hut block is put last, facing north, at (6, 1, 0) on the front border row.
        result.put(HUT, ModBlocksCC.HUT_INDUSTRY.get()
                .defaultBlockState().setValue(HorizontalDirectionalBlock.FACING, Direction.NORTH));
        return result;
    }

    /** Height of the structure, the same at every level. */
    public static int height(int level) {
        // Always 6 whatever the level. The highest block placed is a millstone at y = 4.
        return LINE_Y + 3;
    }
}
