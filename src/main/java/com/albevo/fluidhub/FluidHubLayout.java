/*
 * Describes the fluid hub as fixed hut-local positions plus a block map. blocks(level) lays an 11
 * by 6 floor, stacks the tank bank on it at TANK, and runs an X-axis pipe line from each pump to
 * the tank. It then adds each side's clutch, cogwheel and controller, two lantern posts and the
 * hut. The size helpers give the tank bank's dimensions for a hut level, and FluidHubDriver uses
 * the same constants to find the tank, pumps and controllers in the world.
 */
package com.albevo.fluidhub;

import com.albevo.block.ModBlocksCC;
import com.simibubi.create.AllBlocks;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.PipeBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

/**
 * The fluid hub's layout in hut-local coordinates: a floor plate, a tank bank whose size grows with
 * the hut level, a pump line on each side with its clutch, cogwheel and controller, and the hut.
 */
public final class FluidHubLayout {
    private FluidHubLayout() {}

    /** highest hut level */
    public static final int MAX_LEVEL = 3;

    /**
     * The floor spans x 0 to 10 and z 0 to 5, and every other block of the hub lies on or above
     * it.
     */
    public static final int WIDTH = 11;
    public static final int DEPTH = 6;

    /**
     * The hut sits on the front edge at z 0, and FluidHubDriver measures every other spot from it.
     */
    public static final BlockPos HUT = new BlockPos(5, 1, 0);
    /**
     * TANK is the tank bank's lowest corner, at its smallest x and z, and the bank grows toward
     * +x, +y and +z.
     */
    public static final BlockPos TANK = new BlockPos(4, 1, 2);
    /**
     * Pipes and pumps run along z 2 and the power blocks one row in front at z 1, all on the layer
     * just above the floor.
     */
    static final int PIPE_Z = 2;
    static final int POWER_Z = 1;
    static final int LINE_Y = 1;

    // the transports, west (store) and east (supply)
    public static final BlockPos IN_PIPE = new BlockPos(0, LINE_Y, PIPE_Z);
    public static final BlockPos IN_PUMP = new BlockPos(1, LINE_Y, PIPE_Z);
    public static final BlockPos IN_COG = new BlockPos(1, LINE_Y, POWER_Z);
    public static final BlockPos IN_CLUTCH = new BlockPos(0, LINE_Y, POWER_Z);
    public static final BlockPos IN_CONTROLLER = new BlockPos(0, LINE_Y + 1, POWER_Z);
    public static final BlockPos OUT_PUMP = new BlockPos(9, LINE_Y, PIPE_Z);
    public static final BlockPos OUT_PIPE = new BlockPos(10, LINE_Y, PIPE_Z);
    public static final BlockPos OUT_COG = new BlockPos(9, LINE_Y, POWER_Z);
    public static final BlockPos OUT_CLUTCH = new BlockPos(10, LINE_Y, POWER_Z);
    public static final BlockPos OUT_CONTROLLER = new BlockPos(10, LINE_Y + 1, POWER_Z);

    /** the tank bank's side length: 2 at level 1, 3 from level 2 */
    public static int tankWidth(int level) {
        // Any level below 2, including 0, gives 2.
        return level >= 2 ? 3 : 2;
    }

    /** the tank bank's height at this level */
    public static int tankHeight(int level) {
        // Levels other than 1 and 2, so level 3 and anything out of range, get 8.
        return switch (level) {
            case 1 -> 3;
            case 2 -> 4;
            default -> 8;
        };
    }

    /** number of tank blocks at this level */
    public static int tankBlocks(int level) {
        int w = tankWidth(level);
        // Level 1 gives 2 × 2 × 3 = 12 blocks, level 2 gives 3 × 3 × 4 = 36, and level 3 gives 3 ×
        // 3 × 8 = 72.
        return w * w * tankHeight(level);
    }

    /** overall height of the hub: the tank plus two */
    public static int height(int level) {
        // Level 3 gives 8 + 2 = 10.
        return tankHeight(level) + 2;
    }

    /** The hub's blocks in hut-local coordinates. */
    public static Map<BlockPos, BlockState> blocks(int level) {
        // The LinkedHashMap keeps the order blocks are added, floor first and hut last, and a
        // later put at the same position replaces the earlier block.
        Map<BlockPos, BlockState> m = new LinkedHashMap<>();
        int tw = tankWidth(level);
        // floor plate, y0: stone brick rim, polished andesite inside
        for (int x = 0; x < WIDTH; x++) {
            for (int z = 0; z < DEPTH; z++) {
                // Only the outer ring is stone brick, such as (0, 0, 3) or (4, 0, 5), while (4, 0,
                // 2) is andesite.
                boolean edge = x == 0 || x == WIDTH - 1 || z == 0 || z == DEPTH - 1;
                m.put(new BlockPos(x, 0, z), (edge ? Blocks.STONE_BRICKS : Blocks.POLISHED_ANDESITE).defaultBlockState());
            }
        }
        // the tank bank
        for (int y = 0; y < tankHeight(level); y++)
            for (int x = 0; x < tw; x++)
                for (int z = 0; z < tw; z++)
                    m.put(TANK.offset(x, y, z), AllBlocks.FLUID_TANK.getDefaultState());
        // transports
        m.put(IN_PIPE, pipe());
        m.put(IN_PUMP, pump());
        // The west pipes fill x 2 and 3, between the store pump at x 1 and the tank at x 4.
        for (int x = IN_PUMP.getX() + 1; x < TANK.getX(); x++) m.put(new BlockPos(x, LINE_Y, PIPE_Z), pipe());
        // The east run starts just past the tank: at level 1 it fills x 6 to 8, and from level 2
        // only x 7 to 8, since the wider bank takes x 6.
        for (int x = TANK.getX() + tw; x < OUT_PUMP.getX(); x++) m.put(new BlockPos(x, LINE_Y, PIPE_Z), pipe());
        m.put(OUT_PUMP, pump());
        m.put(OUT_PIPE, pipe());
        // power: a clutch and a cogwheel on each side
        for (BlockPos clutch : new BlockPos[]{IN_CLUTCH, OUT_CLUTCH})
            m.put(clutch, AllBlocks.CLUTCH.getDefaultState().setValue(RotatedPillarBlock.AXIS, Direction.Axis.X));
        // Each cogwheel sits at x 1 or x 9, beside its clutch and directly in front of its pump.
        for (BlockPos cog : new BlockPos[]{IN_COG, OUT_COG})
            m.put(cog, AllBlocks.COGWHEEL.getDefaultState().setValue(RotatedPillarBlock.AXIS, Direction.Axis.X));
        // the controllers, above the clutches
        m.put(IN_CONTROLLER, ModBlocksCC.FACTORY_CONTROLLER.get().defaultBlockState());
        m.put(OUT_CONTROLLER, ModBlocksCC.FACTORY_CONTROLLER.get().defaultBlockState());
        // lantern posts on the back corners
        for (int x : new int[]{0, WIDTH - 1}) {
            BlockPos post = new BlockPos(x, LINE_Y, DEPTH - 1);
            m.put(post, Blocks.SPRUCE_FENCE.defaultBlockState());
            m.put(post.above(), Blocks.SPRUCE_FENCE.defaultBlockState());
            // Setting HANGING to false stands the lantern on top of the two fence blocks, at y 3.
            m.put(post.above(2), Blocks.LANTERN.defaultBlockState().setValue(LanternBlock.HANGING, false));
        }
        // the hut, facing north
        m.put(HUT, ModBlocksCC.HUT_FLUID_HUB.get().defaultBlockState().setValue(HorizontalDirectionalBlock.FACING, Direction.NORTH));
        return m;
    }

    static BlockState pipe() {
        BlockState s = AllBlocks.FLUID_PIPE.getDefaultState();
        // Only the east and west connections are set true, so every pipe is a straight run along
        // X.
        for (Direction d : Direction.values()) s = s.setValue(PipeBlock.PROPERTY_BY_DIRECTION.get(d),
                d.getAxis() == Direction.Axis.X);
        return s;
    }

    static BlockState pump() {
        // Both pumps face east, the same way along the line.
        return AllBlocks.MECHANICAL_PUMP.getDefaultState().setValue(BlockStateProperties.FACING, Direction.EAST);
    }
}
