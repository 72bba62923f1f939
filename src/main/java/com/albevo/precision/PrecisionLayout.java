/*
 * Describes a precision factory in local block coordinates, with the hut at local HUT. The level
 * decides two things: how many deployer lines there are and which power train is attached. machine
 * and blocks fill insertion-ordered maps, where a later put at the same position replaces the
 * earlier state. blocks lays the floor first, then machines, racks, controller, hut, lamps and
 * power cells; power deco fills only positions left empty. PrecisionPositions maps these local
 * points to world positions, and bounds gives the box enclosing everything blocks places.
 */
package com.albevo.precision;

import com.albevo.block.ModBlocksCC;
import com.albevo.factory.deco.DecoPart;
import com.albevo.factory.deco.DecoPlacer;
import com.albevo.factory.power.PowerPlacer;
import com.albevo.factory.power.PowerTrain;
import com.albevo.farm.layout.Facing;
import com.minecolonies.api.blocks.ModBlocks;
import com.simibubi.create.AllBlocks;
import com.simibubi.create.content.kinetics.base.DirectionalAxisKineticBlock;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

/**
 * The shape of a precision factory in local coordinates, derived from the level: floor, machines, racks,
 * controller, hut, lamps and power train.
 */
public final class PrecisionLayout {

    /**
     * At this level lines() reaches PrecisionRules.MAX_LINES, three lines.
     */
    public static final int MAX_LEVEL = 3;

    public static final BlockPos DRIVE    = new BlockPos(1, 6, 0); // top of the drive shaft, where the power train connects
    public static final BlockPos HUT      = new BlockPos(-2, 1, 2);
    public static final BlockPos GEARBOX  = new BlockPos(1, 3, 0);
    public static final BlockPos PRESS    = new BlockPos(1, 3, 1);

    /** Column and height of the deployer row. */
    static final int ROW_X = 1;
    /**
     * The press and all deployers share height 3.
     */
    static final int ROW_Y = 3;
    /**
     * With the press at y 3, depots sit at y 1, one above the floor at y 0 and two below the
     * machines.
     */
    static final int DEPOT_Y = PRESS.getY() - 2;
    /**
     * The first deployer sits at z 2, just south of the press at z 1.
     */
    static final int FIRST_DEPLOYER_Z = 2;

    /** Extent of the floor. */
    static final int FLOOR_MIN_X = -7;
    static final int FLOOR_MAX_X = 4;
    static final int FLOOR_MIN_Z = -6;
    static final int FLOOR_MAX_Z = 12;
    /** Vertical offset from the drive down to the level the machines stand on. */
    public static final int FLOOR_DY = 1 - DRIVE.getY();

    /** Where the factory controller stands. */
    public static final BlockPos CONTROLLER = new BlockPos(3, DEPOT_Y, 9);

    private PrecisionLayout() {}

    public static BlockPos depotUnder(BlockPos deployer) {
        return new BlockPos(deployer.getX(), DEPOT_Y, deployer.getZ());
    }

    public static List<List<BlockPos>> deployers(int level) {
        var lines = new ArrayList<List<BlockPos>>();
        for (int line = 0; line < PrecisionRules.lines(level); ++line) {
            var l = new ArrayList<BlockPos>();
            // Lines are three blocks apart, the same as STATIONS, so they run end to end. At level
            // 3 the deployers cover z 2–4, 5–7 and 8–10, inside the floor's z 12 edge.
            for (int k = 0; k < PrecisionRules.STATIONS; ++k) l.add(new BlockPos(ROW_X, ROW_Y, FIRST_DEPLOYER_Z + PrecisionRules.STATIONS * line + k));
            lines.add(l);
        }
        return lines;
    }

    /** Four racks in a row at x 3. */
    public static List<BlockPos> racks() {
        return List.of(new BlockPos(3, DEPOT_Y, 1), new BlockPos(3, DEPOT_Y, 3), new BlockPos(3, DEPOT_Y, 5),
            new BlockPos(3, DEPOT_Y, 7));
    }

    public static PowerTrain power(int level) {
        // FLOOR_DY tells the power train how far below the drive the machine floor lies.
        return PowerTrain.of(level, FLOOR_DY);
    }

    /** The drive shaft, gearbox, press and the deployer lines with their depots. */
    public static Map<BlockPos, BlockState> machine(int level) {
        var m = new LinkedHashMap<BlockPos, BlockState>();
        // A vertical shaft from above the gearbox up to the drive.
        for (int y = GEARBOX.getY() + 1; y < DRIVE.getY(); ++y)
            m.put(new BlockPos(DRIVE.getX(), y, DRIVE.getZ()),
                AllBlocks.SHAFT.getDefaultState().setValue(BlockStateProperties.AXIS, Direction.Axis.Y));
        m.put(GEARBOX, AllBlocks.GEARBOX.getDefaultState().setValue(BlockStateProperties.AXIS, Direction.Axis.X));
        m.put(PRESS, AllBlocks.MECHANICAL_PRESS.getDefaultState().setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.SOUTH));
        m.put(depotUnder(PRESS), AllBlocks.DEPOT.getDefaultState());
        for (var line : deployers(level))
            for (var d : line) {
                // Deployers face down onto the depot below them.
                m.put(d, AllBlocks.DEPLOYER.getDefaultState()
                    .setValue(BlockStateProperties.FACING, Direction.DOWN)
                    .setValue(DirectionalAxisKineticBlock.AXIS_ALONG_FIRST_COORDINATE, false));
                // Each deployer gets a depot at y 1 in the same column, which is also where
                // PrecisionPositions looks for it.
                m.put(depotUnder(d), AllBlocks.DEPOT.getDefaultState());
            }
        return m;
    }

    /** The whole building in local coordinates, with the hut at {@link #HUT} facing south. */
    public static Map<BlockPos, BlockState> blocks(int level) {
        var m = new LinkedHashMap<BlockPos, BlockState>();
        for (int x = FLOOR_MIN_X; x <= FLOOR_MAX_X; ++x)
            for (int z = FLOOR_MIN_Z; z <= FLOOR_MAX_Z; ++z) {
                // Only the outermost ring of the floor takes the sheet deco; the inside is stone
                // bricks.
                boolean border = x == FLOOR_MIN_X || x == FLOOR_MAX_X || z == FLOOR_MIN_Z || z == FLOOR_MAX_Z;
                // Stone brick floor with a sheet border.
                m.put(new BlockPos(x, 0, z), border ? DecoPlacer.stateFor(DecoPart.SHEET, level, Facing.EAST)
                                                    : Blocks.STONE_BRICKS.defaultBlockState());
            }

        // The machines stand at y 1 and above, so they never replace a floor block.
        m.putAll(machine(level));
        for (var rack : racks()) m.put(rack, ModBlocks.blockRack.defaultBlockState());
        m.put(CONTROLLER, ModBlocksCC.FACTORY_CONTROLLER.get().defaultBlockState());
        m.put(HUT, ModBlocksCC.HUT_PRECISION_FACTORY.get().defaultBlockState()
            .setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.SOUTH));
        // Lamps in two corners of the floor and on its east edge at z -1, as in the spout factory.
        m.put(new BlockPos(FLOOR_MIN_X, DEPOT_Y, FLOOR_MAX_Z), DecoPlacer.stateFor(DecoPart.LAMP, level, Facing.UP));
        m.put(new BlockPos(FLOOR_MAX_X, DEPOT_Y, FLOOR_MAX_Z), DecoPlacer.stateFor(DecoPart.LAMP, level, Facing.UP));
        m.put(new BlockPos(FLOOR_MAX_X, DEPOT_Y, -1), DecoPlacer.stateFor(DecoPart.LAMP, level, Facing.UP));

        // The power train, relative to the drive; its deco never overwrites a block already placed.
        var power = power(level);
        // Power cells use put and so replace anything placed earlier at the same position.
        for (var c : power.cells()) m.put(DRIVE.offset(c.x(), c.y(), c.z()), PowerPlacer.stateFor(c));
        for (var d : power.deco()) m.putIfAbsent(DRIVE.offset(d.x(), d.y(), d.z()), PowerPlacer.stateFor(d, level));
        return m;
    }

    public static BlockPos[] bounds(int level) {
        // The floor always adds blocks, so these sentinels are always replaced.
        int[] min = {Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE};
        int[] max = {Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE};
        for (var p : blocks(level).keySet()) {
            min[0] = Math.min(min[0], p.getX()); min[1] = Math.min(min[1], p.getY()); min[2] = Math.min(min[2], p.getZ());
            max[0] = Math.max(max[0], p.getX()); max[1] = Math.max(max[1], p.getY()); max[2] = Math.max(max[2], p.getZ());
        }
        // Both corners are inclusive; element 0 is the minimum and element 1 the maximum.
        return new BlockPos[] {new BlockPos(min[0], min[1], min[2]), new BlockPos(max[0], max[1], max[2])};
    }
}
