/*
 * Describes the honey farm as a map from local positions to block states, built from a few anchor
 * constants so BeeFarmPositions can map the same points into the world. blocks lays everything
 * down in placement order, a later entry replacing an earlier one at the same cell, except power
 * decoration, which only fills empty cells. hiveXs and tankCells feed both blocks and the position
 * lookups, and bounds derives its box from blocks, so moving an anchor shifts placement and world
 * positions together.
 */
package com.albevo.beefarm;

import com.albevo.block.ModBlocksCC;
import com.albevo.factory.power.PowerTrain;
import com.minecolonies.api.blocks.ModBlocks;
import com.simibubi.create.AllBlocks;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.BeehiveBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.PipeBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

/**
 * The honey farm in its local frame: a row of beehives with a fluid pipe above them, joined to a
 * {@code create:mechanical_pump}, a {@code create:fluid_tank} with an outlet pipe, a rack, a factory
 * controller, the hut, a floor with flower beds, lamps and the power train.
 *
 * <p>Nothing here takes a level or a template. Every world position is
 * {@code hutWorld + rotate(local - HUT)}; see {@link BeeFarmPositions}.
 */
public final class BeeFarmLayout {

    /** Y of the pipe row above the hives. */
    static final int PIPE_Y = 2;

    /**
     * At this level hiveXs yields eight hives, x from -4 to 3.
     */
    public static final int MAX_LEVEL = 3;

    /** Tank width in x and z. */
    public static final int TANK_WIDTH = 2;
    /** Tank height in blocks. */
    public static final int TANK_HEIGHT = 3;

    /**
     * The hut's own cell; BeeFarmPositions subtracts it before rotating, so the hut lands exactly
     * on its world position and the rest of the farm turns around it.
     */
    public static final BlockPos HUT = new BlockPos(-2, 1, 2);
    /** Top of the drive shaft column; the power train is placed relative to it. */
    public static final BlockPos DRIVE = new BlockPos(1, 6, 0);
    /** The gearbox at the drive column's low end. */
    public static final BlockPos GEARBOX = new BlockPos(1, 2, 0);
    /** The cogwheel beside the gearbox. */
    public static final BlockPos COG = new BlockPos(1, 2, 1);
    /** The mechanical pump; its column carries the pipe from the hive row. */
    public static final BlockPos PUMP = new BlockPos(0, 2, 1);
    public static final BlockPos RACK = new BlockPos(3, 1, 1);
    public static final BlockPos CONTROLLER = new BlockPos(3, 1, 3);
    /** The tank's low corner. */
    public static final BlockPos TANK = new BlockPos(-1, 1, -1);
    /** The outlet pipe's west end; the pipe runs east up to the tank. */
    public static final BlockPos OUTLET = new BlockPos(-7, 1, -1);

    /** Z of the hive row. */
    static final int HIVE_Z = 5;
    /** Floor extent, border included. */
    static final int FLOOR_MIN_X = -7, FLOOR_MAX_X = 4;
    /**
     * Together with the x range above, the floor spans 12 by 17 cells at local y 0.
     */
    static final int FLOOR_MIN_Z = -6, FLOOR_MAX_Z = 10;
    /** Floor height relative to {@link #DRIVE}. */
    public static final int FLOOR_DY = 1 - DRIVE.getY();

    private BeeFarmLayout() {}

    /** Hive xs for {@code level}: from {@code -(level + 1)} up to {@code level}, {@code 2 * (level + 1)} hives. */
    public static List<Integer> hiveXs(int level) {
        // Half-open range: level 0 gives x -1 and 0, level 1 gives -2 to 1; x 0, the pump's
        // column, is always included because half is at least 1 for any level of 0 or more.
        int half = level + 1;
        List<Integer> xs = new ArrayList<>();
        for (int x = -half; x < half; x++) {
            xs.add(x);
        }
        return xs;
    }

    public static List<BlockPos> hives(int level) {
        // One beehive per x at local y 1 on the hive row, in hiveXs order.
        return hiveXs(level).stream().map(x -> new BlockPos(x, 1, HIVE_Z)).toList();
    }

    /** The tank's local cells, bottom-up. */
    public static List<BlockPos> tankCells() {
        List<BlockPos> cells = new ArrayList<>();
        // Cells form a 2 by 2 by 3 block (z always spans 2) from TANK at (-1, 1, -1) to (0, 3, 0),
        // 12 cells in all.
        for (int y = 0; y < TANK_HEIGHT; y++) {
            for (int x = 0; x < TANK_WIDTH; x++) {
                for (int z = 0; z < TANK_WIDTH; z++) {
                    cells.add(TANK.offset(x, y, z));
                }
            }
        }
        return cells;
    }

    /** This level's power train, placed relative to {@link #DRIVE}. */
    public static PowerTrain power(int level) {
        return PowerTrain.of(level, FLOOR_DY);
    }

    /** The honey-farm blocks for {@code level}, local frame, insertion order = placement order. */
    public static Map<BlockPos, BlockState> blocks(int level) {
        // LinkedHashMap keeps placement order; a later put at an existing cell replaces the state
        // but keeps that cell's first place in the order.
        Map<BlockPos, BlockState> out = new LinkedHashMap<>();

        // Floor: deco sheet border, grass under the flower beds, stone bricks elsewhere.
        for (int x = FLOOR_MIN_X; x <= FLOOR_MAX_X; x++) {
            for (int z = FLOOR_MIN_Z; z <= FLOOR_MAX_Z; z++) {
                boolean perimeter = x == FLOOR_MIN_X || x == FLOOR_MAX_X
                        || z == FLOOR_MIN_Z || z == FLOOR_MAX_Z;
                BlockPos p = new BlockPos(x, 0, z);
                if (perimeter) {
                    out.put(p, com.albevo.factory.deco.DecoPlacer.stateFor(
                            com.albevo.factory.deco.DecoPart.SHEET, level, com.albevo.farm.layout.Facing.EAST));
                } else {
                    // HUT.getZ() + 5 is z 7, so interior rows 7 to 9 are grass and all others
                    // stone bricks.
                    out.put(p, z >= HUT.getZ() + 5
                            ? net.minecraft.world.level.block.Blocks.GRASS_BLOCK.defaultBlockState()
                            : net.minecraft.world.level.block.Blocks.STONE_BRICKS.defaultBlockState());
                }
            }
        }
        // Flower beds on the grass, cycling through the flowers; row z 9 stays free.
        {
            net.minecraft.world.level.block.Block[] flowers = {
                    net.minecraft.world.level.block.Blocks.DANDELION,
                    net.minecraft.world.level.block.Blocks.POPPY,
                    net.minecraft.world.level.block.Blocks.CORNFLOWER,
                    net.minecraft.world.level.block.Blocks.ALLIUM,
                    net.minecraft.world.level.block.Blocks.OXEYE_DAISY,
                    net.minecraft.world.level.block.Blocks.AZURE_BLUET};
            int n = 0;
            // z takes 7 and 8 (9 is skipped, 10 is border) and x runs -6 to 3, so 20 flowers; n
            // carries across rows, so row 8 starts at index 10 % 6 = 4, the oxeye daisy.
            for (int z = FLOOR_MAX_Z - 3; z < FLOOR_MAX_Z; z++) {
                if (z == FLOOR_MAX_Z - 1) continue;
                for (int x = FLOOR_MIN_X + 1; x < FLOOR_MAX_X; x++)
                    out.put(new BlockPos(x, 1, z), flowers[n++ % flowers.length].defaultBlockState());
            }
        }

        List<Integer> xs = hiveXs(level);
        // The row's two ends get pipes closed on their outer side.
        int xMin = xs.get(0), xMax = xs.get(xs.size() - 1);
        // Level 0 example: x -1 gets a pipe open east and down only, x 0 one open west, north and
        // down.
        for (int x : xs) {
            out.put(new BlockPos(x, 1, HIVE_Z), Blocks.BEEHIVE.defaultBlockState().setValue(BeehiveBlock.FACING, Direction.SOUTH));
            // Each pipe joins its neighbours in the row and the hive below; the pump's column
            // also opens north toward the pump.
            out.put(new BlockPos(x, PIPE_Y, HIVE_Z), pipe(
                    x > xMin, x < xMax, x == PUMP.getX(), false, true));
        }
        // The pipe from the pump to the hive row.
        for (int z = PUMP.getZ() + 1; z < HIVE_Z; z++) {
            // Fills z 2 to 4 at x 0, open only north and south, linking the pump at z 1 to the
            // hive-row pipe at z 5.
            out.put(new BlockPos(PUMP.getX(), PIPE_Y, z), pipe(false, false, true, true, false));
        }

        // The pump sits at pipe height and faces north, away from the hive row.
        out.put(PUMP, AllBlocks.MECHANICAL_PUMP.getDefaultState()
                .setValue(BlockStateProperties.FACING, Direction.NORTH));
        // Drive: cogwheel, gearbox and a vertical shaft column up to the drive.
        out.put(COG, AllBlocks.COGWHEEL.getDefaultState().setValue(RotatedPillarBlock.AXIS, Direction.Axis.Z));
        out.put(GEARBOX, AllBlocks.GEARBOX.getDefaultState().setValue(RotatedPillarBlock.AXIS, Direction.Axis.X));
        // Shafts cover y 3 to 5; the drive cell at y 6 itself is not placed here.
        for (int y = 3; y < DRIVE.getY(); y++) {
            out.put(new BlockPos(DRIVE.getX(), y, DRIVE.getZ()),
                    AllBlocks.SHAFT.getDefaultState().setValue(RotatedPillarBlock.AXIS, Direction.Axis.Y));
        }

        for (BlockPos f : tankCells()) {
            // Tank cells go in bottom-up, in tankCells order.
            out.put(f, AllBlocks.FLUID_TANK.getDefaultState());
        }
        // The outlet pipe, running east up to the tank.
        for (int x = OUTLET.getX(); x < TANK.getX(); x++) {
            // x runs from -7 to -2, six pipes open west and east, ending at the tank's west face
            // at x -1.
            out.put(new BlockPos(x, OUTLET.getY(), OUTLET.getZ()), pipe(
                    true, true, false, false, false));
        }

        out.put(RACK, ModBlocks.blockRack.defaultBlockState());
        out.put(CONTROLLER, ModBlocksCC.FACTORY_CONTROLLER.get().defaultBlockState());

        // The hut, facing south.
        out.put(HUT, ModBlocksCC.HUT_BEE_FARM.get().defaultBlockState()
                .setValue(HorizontalDirectionalBlock.FACING, Direction.SOUTH));

        // Lamps on three corners of the floor.
        out.put(new BlockPos(FLOOR_MIN_X, 1, FLOOR_MAX_Z),
                com.albevo.factory.deco.DecoPlacer.stateFor(
                        com.albevo.factory.deco.DecoPart.LAMP, level, com.albevo.farm.layout.Facing.UP));
        out.put(new BlockPos(FLOOR_MAX_X, 1, FLOOR_MAX_Z),
                com.albevo.factory.deco.DecoPlacer.stateFor(
                        com.albevo.factory.deco.DecoPart.LAMP, level, com.albevo.farm.layout.Facing.UP));
        // This lamp stands on the east border at z -1, in line with the tank and outlet pipe.
        out.put(new BlockPos(FLOOR_MAX_X, 1, -1),
                com.albevo.factory.deco.DecoPlacer.stateFor(
                        com.albevo.factory.deco.DecoPart.LAMP, level, com.albevo.farm.layout.Facing.UP));

        // The power train, relative to the drive.
        PowerTrain train = power(level);
        // Power cells use put, so they replace any layout block already at that cell.
        for (PowerTrain.PowerCell c : train.cells()) {
            out.put(DRIVE.offset(c.x(), c.y(), c.z()),
                    com.albevo.factory.power.PowerPlacer.stateFor(c));
        }
        // Decoration only where nothing else was placed.
        for (PowerTrain.PowerDeco d : train.deco()) {
            // putIfAbsent keeps whatever the layout or power cells already placed, so decoration
            // never displaces another block.
            out.putIfAbsent(DRIVE.offset(d.x(), d.y(), d.z()),
                    com.albevo.factory.power.PowerPlacer.stateFor(d, level));
        }
        return out;
    }

    /**
     * A {@code create:fluid_pipe} with only its {@code (west, east, north, south, down)} connections
     * set as given; all others are closed.
     */
    static BlockState pipe(boolean west, boolean east, boolean north, boolean south, boolean down) {
        // All six connections, up included, are cleared first, so up always stays closed.
        BlockState s = AllBlocks.FLUID_PIPE.getDefaultState();
        for (Direction d : Direction.values()) {
            s = s.setValue(PipeBlock.PROPERTY_BY_DIRECTION.get(d), false);
        }
        return s.setValue(PipeBlock.WEST, west)
                .setValue(PipeBlock.EAST, east)
                .setValue(PipeBlock.NORTH, north)
                .setValue(PipeBlock.SOUTH, south)
                .setValue(PipeBlock.DOWN, down);
    }

    /** Local bounds of all placed blocks {@code {min, max}}. */
    public static BlockPos[] bounds(int level) {
        // Starts at the extremes so the first position sets both corners; blocks always holds the
        // floor, so the extremes never survive.
        int[] min = {Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE};
        int[] max = {Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE};
        // Rebuilds the full layout on each call, so the box covers flowers, lamps and power cells
        // too.
        for (BlockPos p : blocks(level).keySet()) {
            min[0] = Math.min(min[0], p.getX()); min[1] = Math.min(min[1], p.getY()); min[2] = Math.min(min[2], p.getZ());
            max[0] = Math.max(max[0], p.getX()); max[1] = Math.max(max[1], p.getY()); max[2] = Math.max(max[2], p.getZ());
        }
        return new BlockPos[] {new BlockPos(min[0], min[1], min[2]), new BlockPos(max[0], max[1], max[2])};
    }
}
