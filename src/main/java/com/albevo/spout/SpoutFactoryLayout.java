/*
 * Describes the spout factory in local coordinates relative to a fixed hut position, and says
 * which blocks go where for a given level. Single positions and small lists are exposed for the
 * world-position mapping. `blocks` writes the whole structure into one ordered map, layer by
 * layer, where later entries replace earlier ones at the same position. `bounds` scans that map.
 * The station count, the floor's deco states and the power train depend on the level; everything
 * else is fixed.
 */
package com.albevo.spout;

import com.albevo.block.ModBlocksCC;
import com.albevo.factory.deco.DecoPart;
import com.albevo.factory.deco.DecoPlacer;
import com.albevo.factory.power.PowerPlacer;
import com.albevo.factory.power.PowerTrain;
import com.albevo.farm.layout.Facing;
import com.minecolonies.api.blocks.ModBlocks;
import com.simibubi.create.AllBlocks;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.PipeBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

/**
 * Block layout of the spout factory: floor, intake pipe, pump, cogwheel,
 * gearbox and shaft, fluid tank, one depot and spout per station, racks,
 * controller, hut, lamps and the power train.
 *
 * <p>LOCAL coordinates; the hut sits at {@link #HUT}. The level sets the
 * number of stations and the power train.
 */
public final class SpoutFactoryLayout {
    /** Highest level; also the most stations. */
    public static final int MAX_LEVEL = 3;

    /** Where the power train attaches to the drive shaft. */
    public static final BlockPos DRIVE = new BlockPos(1, 6, 0);

    /** The hut block. */
    public static final BlockPos HUT = new BlockPos(-2, 1, 2);

    /**
     * These form the drive chain with `DRIVE` at (1,6,0): shaft down to the gearbox at (1,2,0),
     * the cogwheel south of it at (1,2,1), and the pump west of the cogwheel at (0,2,1).
     */
    public static final BlockPos GEARBOX = new BlockPos(1, 2, 0);
    public static final BlockPos COG = new BlockPos(1, 2, 1);
    public static final BlockPos PUMP = new BlockPos(0, 2, 1);

    /**
     * The low corner of the tank. With width and height 2, the tank spans x −1..0, y 1..2 and z
     * −1..0.
     */
    public static final BlockPos TANK = new BlockPos(-1, 1, -1);
    public static final int TANK_WIDTH = 2;
    public static final int TANK_HEIGHT = 2;

    /**
     * Evaluates to −7, so the floor spans x −7..4 and z −6..8, which is 12 by 15 blocks.
     */
    static final int FLOOR_MIN_X = HUT.getX() - 5;
    static final int FLOOR_MAX_X = 4;
    static final int FLOOR_MIN_Z = -6;
    static final int FLOOR_MAX_Z = 8;

    /** End of the intake pipe at the south edge of the floor. */
    public static final BlockPos INTAKE = new BlockPos(0, 2, FLOOR_MAX_Z);
    /**
     * Depots and spouts sit at x = 2; racks and the controller sit one column east, at x = 3.
     */
    static final int STATION_X = 2;

    /** Y offset from {@link #DRIVE} to the first layer above the floor. */
    public static final int FLOOR_DY = 1 - DRIVE.getY();

    private SpoutFactoryLayout() {
    }

    /** Number of stations: the level clamped to 1..MAX_LEVEL. */
    public static int stations(int level) {
        // For example, level 0 gives 1 station, level 2 gives 2, and level 5 gives 3.
        return Math.max(1, Math.min(MAX_LEVEL, level));
    }

    /** Station depots, one per station. */
    public static List<BlockPos> depots(int level) {
        List<BlockPos> out = new ArrayList<>();
        // Depots lie on y = 1 at z = 2, 4, 6, …; level 3 gives (2,1,2), (2,1,4) and (2,1,6).
        for (int i = 0; i < stations(level); i++) out.add(new BlockPos(STATION_X, 1, 2 + 2 * i));
        return out;
    }

    /** The three racks beside the stations. */
    public static List<BlockPos> racks() {
        // The racks at z = 1, 3, 5 alternate with the depot rows, and there are always three
        // whatever the level.
        return List.of(new BlockPos(STATION_X + 1, 1, 1), new BlockPos(STATION_X + 1, 1, 3), new BlockPos(STATION_X + 1, 1, 5));
    }

    /** The factory controller. */
    public static final BlockPos CONTROLLER = new BlockPos(STATION_X + 1, 1, 7);

    /** The blocks of the 2 x 2 x 2 fluid tank. */
    public static List<BlockPos> tankCells() {
        // Yields 8 cells, ordered by y, then x, then z.
        List<BlockPos> out = new ArrayList<>();
        for (int y = 0; y < TANK_HEIGHT; y++)
            for (int x = 0; x < TANK_WIDTH; x++)
                for (int z = 0; z < TANK_WIDTH; z++)
                    out.add(TANK.offset(x, y, z));
        return out;
    }

    /** The power train for {@code level}. */
    public static PowerTrain power(int level) {
        // `FLOOR_DY` is 1 − 6 = −5, the drop from the drive down to the first layer above the
        // floor.
        return PowerTrain.of(level, FLOOR_DY);
    }

    /** Every block of the finished factory in LOCAL space at {@code level}. */
    public static Map<BlockPos, BlockState> blocks(int level) {
        // Insertion order is kept, and a later put at the same position replaces the earlier one.
        // That is why the floor goes first and the power cells near the end.
        Map<BlockPos, BlockState> m = new LinkedHashMap<>();
        for (int x = FLOOR_MIN_X; x <= FLOOR_MAX_X; x++) {
            for (int z = FLOOR_MIN_Z; z <= FLOOR_MAX_Z; z++) {
                // The outer ring of the floor takes the level's sheet deco; the inside is stone
                // bricks.
                boolean border = x == FLOOR_MIN_X || x == FLOOR_MAX_X || z == FLOOR_MIN_Z || z == FLOOR_MAX_Z;
                m.put(new BlockPos(x, 0, z), border
                        ? DecoPlacer.stateFor(DecoPart.SHEET, level, Facing.EAST)
                        : Blocks.STONE_BRICKS.defaultBlockState());
            }
        }
        // intake pipe from the pump south to the intake, on a wall
        for (int z = PUMP.getZ() + 1; z <= INTAKE.getZ(); z++)
            m.put(new BlockPos(PUMP.getX(), PUMP.getY(), z), straightPipe());
        // The pipe runs along x = 0, y = 2 from z = 2 to z = 8. The wall at (0,1,8) sits under its
        // southern end.
        m.put(INTAKE.below(), Blocks.STONE_BRICK_WALL.defaultBlockState());

        // the kinetic chain: shaft down from the drive to the gearbox, cogwheel, pump
        m.put(PUMP, AllBlocks.MECHANICAL_PUMP.getDefaultState()
                .setValue(BlockStateProperties.FACING, Direction.NORTH));
        // The cogwheel turns on z, linking the gearbox to the pump beside it.
        m.put(COG, AllBlocks.COGWHEEL.getDefaultState().setValue(RotatedPillarBlock.AXIS, Direction.Axis.Z));
        // The gearbox's axis is set to X.
        m.put(GEARBOX, AllBlocks.GEARBOX.getDefaultState().setValue(RotatedPillarBlock.AXIS, Direction.Axis.X));
        // Fills y = 3..5 at (1,y,0). Both ends are exclusive, so the gearbox is kept and `DRIVE`
        // itself is not placed by this loop.
        for (int y = GEARBOX.getY() + 1; y < DRIVE.getY(); y++)
            m.put(new BlockPos(DRIVE.getX(), y, DRIVE.getZ()),
                    AllBlocks.SHAFT.getDefaultState().setValue(RotatedPillarBlock.AXIS, Direction.Axis.Y));

        // fluid tank, and a depot with a spout two above it per station
        for (BlockPos t : tankCells()) m.put(t, AllBlocks.FLUID_TANK.getDefaultState());
        // Each spout sits at y = 3, two above its depot, with one empty block between them for the
        // item.
        for (BlockPos depot : depots(level)) {
            m.put(depot, AllBlocks.DEPOT.getDefaultState());
            m.put(depot.above(2), AllBlocks.SPOUT.getDefaultState());
        }

        // Always all three racks, even with fewer stations.
        for (BlockPos rack : racks()) m.put(rack, ModBlocks.blockRack.defaultBlockState());

        // The controller closes the x = 3 column at z = 7, past the last rack.
        m.put(CONTROLLER, ModBlocksCC.FACTORY_CONTROLLER.get().defaultBlockState());

        // The hut is placed facing south.
        m.put(HUT, ModBlocksCC.HUT_SPOUT_FACTORY.get().defaultBlockState()
                .setValue(HorizontalDirectionalBlock.FACING, Direction.SOUTH));

        // lamps
        m.put(new BlockPos(FLOOR_MIN_X, 1, FLOOR_MAX_Z), DecoPlacer.stateFor(DecoPart.LAMP, level, Facing.UP));
        // The lamps stand on y = 1 at the floor corners (−7,8) and (4,8), and at (4,−1).
        m.put(new BlockPos(FLOOR_MAX_X, 1, FLOOR_MAX_Z), DecoPlacer.stateFor(DecoPart.LAMP, level, Facing.UP));
        m.put(new BlockPos(FLOOR_MAX_X, 1, FLOOR_MIN_Z + 5), DecoPlacer.stateFor(DecoPart.LAMP, level, Facing.UP));

        // the power train, placed relative to the drive
        PowerTrain t = power(level);
        // Power cells use `put`, so they replace any earlier block at the same spot.
        for (PowerTrain.PowerCell c : t.cells())
            m.put(DRIVE.offset(c.x(), c.y(), c.z()), PowerPlacer.stateFor(c));
        // train decoration only where no other block sits
        for (PowerTrain.PowerDeco d : t.deco())
            m.putIfAbsent(DRIVE.offset(d.x(), d.y(), d.z()), PowerPlacer.stateFor(d, level));
        // The map is never empty because the floor is always present.
        return m;
    }

    /** A fluid pipe connected only along the z axis. */
    static BlockState straightPipe() {
        // Connects only north and south and clears every other side, overriding the default
        // state's connections.
        BlockState s = AllBlocks.FLUID_PIPE.getDefaultState();
        for (Direction d : Direction.values())
            s = s.setValue(PipeBlock.PROPERTY_BY_DIRECTION.get(d), d.getAxis() == Direction.Axis.Z);
        return s;
    }

    /** Local-space bounds {min, max} of the level map. */
    public static BlockPos[] bounds(int level) {
        // Builds the full map to measure it. The extreme starting values are always replaced
        // because the floor guarantees entries; min y is therefore 0.
        int[] min = {Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE};
        int[] max = {Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE};
        for (BlockPos p : blocks(level).keySet()) {
            min[0] = Math.min(min[0], p.getX());
            min[1] = Math.min(min[1], p.getY());
            min[2] = Math.min(min[2], p.getZ());
            max[0] = Math.max(max[0], p.getX());
            max[1] = Math.max(max[1], p.getY());
            max[2] = Math.max(max[2], p.getZ());
        }
        // Both corners are inclusive.
        return new BlockPos[]{new BlockPos(min[0], min[1], min[2]), new BlockPos(max[0], max[1], max[2])};
    }
}
