/*
 * Turns a FarmLayout into blocks in a server world. stateFor maps each cell's part to a block
 * state, oriented from the cell's facing through CobblePlacer.direction; crop spots hold the crop
 * only when the crop is placed by the blueprint or the field is placed planted. placeInWorld sets
 * the cells in a fixed part order, lowest first within a part, skipping the hut, then hands the
 * power train of levels 2 and 3 to PowerPlacer at the layout's drive point.
 */
package com.albevo.farm.place;

import com.albevo.block.ModBlocksCC;
import com.albevo.factory.cobble.place.CobblePlacer;
import com.albevo.factory.power.PowerPlacer;
import com.albevo.farm.layout.Cell;
import com.albevo.farm.layout.CropType;
import com.albevo.farm.layout.FarmLayout;
import com.albevo.farm.layout.FarmPart;
import com.minecolonies.api.blocks.ModBlocks;
import com.simibubi.create.AllBlocks;
import com.simibubi.create.content.kinetics.motor.CreativeMotorBlockEntity;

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
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

import org.jetbrains.annotations.Nullable;

/** Maps farm parts to block states and places a whole farm layout. */
public final class FarmPlacer {

    /** Placement rank per part; every FarmPart needs one, or the sort fails on unboxing. */
    private static final Map<FarmPart, Integer> ORDER = new EnumMap<>(FarmPart.class);

    static {
        // Ground first, then crops and plots on it, the drive line, the shaft and the arm that
        // hangs from it, the windmill last.
        FarmPart[] order = {
                FarmPart.SOIL, FarmPart.WATER, FarmPart.CROP, FarmPart.TREE_PLOT,
                FarmPart.RACK, FarmPart.GEARBOX, FarmPart.CLUTCH, FarmPart.GEARSHIFT, FarmPart.CONTROLLER,
                FarmPart.GANTRY_SHAFT, FarmPart.GANTRY_CARRIAGE, FarmPart.CHASSIS, FarmPart.CONTRAPTION_CHEST,
                FarmPart.HARVESTER, FarmPart.SAW, FarmPart.DEPLOYER,
                FarmPart.HUT,
                FarmPart.SAIL_FRAME, FarmPart.SAIL, FarmPart.WINDMILL_BEARING
        };
        for (int i = 0; i < order.length; i++) ORDER.put(order[i], i);
    }

    private FarmPlacer() {}

    /**
     * Block state of one cell. {@code crop} is null for a tree farm, whose soil is dirt and whose
     * hut is the tree farm hut. {@code planted} fills the crop spots of crops the hut would plant.
     */
    public static BlockState stateFor(Cell cell, @Nullable CropType crop, boolean planted) {
        Direction dir = CobblePlacer.direction(cell.facing());
        return switch (cell.part()) {
            case SOIL -> (crop == null ? Blocks.DIRT : crop.soil()).defaultBlockState();
            case CROP -> crop != null && (crop.inBlueprint() || planted)
                    ? crop.block().defaultBlockState() : Blocks.AIR.defaultBlockState();
            case WATER -> Blocks.WATER.defaultBlockState();
            case TREE_PLOT -> Blocks.AIR.defaultBlockState();
            case RACK -> ModBlocks.blockRack.defaultBlockState();
            case CONTROLLER -> ModBlocksCC.FACTORY_CONTROLLER.get().defaultBlockState();
            case GEARBOX -> AllBlocks.GEARBOX.getDefaultState().setValue(RotatedPillarBlock.AXIS, dir.getAxis());
            case CLUTCH -> AllBlocks.CLUTCH.getDefaultState().setValue(RotatedPillarBlock.AXIS, dir.getAxis());
            case GEARSHIFT -> AllBlocks.GEARSHIFT.getDefaultState().setValue(RotatedPillarBlock.AXIS, dir.getAxis());
            case GANTRY_SHAFT -> AllBlocks.GANTRY_SHAFT.getDefaultState().setValue(BlockStateProperties.FACING, dir);
            case GANTRY_CARRIAGE -> AllBlocks.GANTRY_CARRIAGE.getDefaultState()
                    .setValue(BlockStateProperties.FACING, dir);
            case CHASSIS -> AllBlocks.LINEAR_CHASSIS.getDefaultState()
                    .setValue(RotatedPillarBlock.AXIS, dir.getAxis());
            case HARVESTER -> AllBlocks.MECHANICAL_HARVESTER.getDefaultState()
                    .setValue(HorizontalDirectionalBlock.FACING, dir);
            case SAW -> AllBlocks.MECHANICAL_SAW.getDefaultState().setValue(BlockStateProperties.FACING, dir);
            case DEPLOYER -> AllBlocks.DEPLOYER.getDefaultState().setValue(BlockStateProperties.FACING, dir);
            case CONTRAPTION_CHEST -> Blocks.CHEST.defaultBlockState();
            case WINDMILL_BEARING -> AllBlocks.WINDMILL_BEARING.getDefaultState()
                    .setValue(BlockStateProperties.FACING, dir);
            case SAIL_FRAME -> AllBlocks.SAIL_FRAME.getDefaultState().setValue(BlockStateProperties.FACING, dir);
            case SAIL -> AllBlocks.SAIL.getDefaultState().setValue(BlockStateProperties.FACING, dir);
            case HUT -> (crop == null ? ModBlocksCC.HUT_TREE_FARM.get() : ModBlocksCC.HUT_CREATE_FARM.get())
                    .defaultBlockState().setValue(HorizontalDirectionalBlock.FACING, dir);
        };
    }

    /**
     * Places every cell but the hut at {@code origin} plus its offset, then the power train.
     *
     * @param planted       sow the crop spots as well
     * @param creativeMotor put a creative motor in place of the windmill (and of the power
     *                      train's), leaving out the sails
     */
    public static void placeInWorld(ServerLevel level, BlockPos origin, FarmLayout layout,
                                    boolean planted, boolean creativeMotor) {
        List<Cell> cells = new ArrayList<>(layout.cells());
        cells.sort(Comparator.<Cell>comparingInt(c -> ORDER.get(c.part())).thenComparingInt(Cell::y));
        for (Cell cell : cells) {
            if (cell.part() == FarmPart.HUT) continue; // the hut is not placed here
            if (creativeMotor && (cell.part() == FarmPart.SAIL || cell.part() == FarmPart.SAIL_FRAME)) continue;
            BlockPos pos = origin.offset(cell.x(), cell.y(), cell.z());
            if (creativeMotor && cell.part() == FarmPart.WINDMILL_BEARING) {
                // The motor faces the gearbox, opposite to the bearing it replaces.
                level.setBlock(pos, AllBlocks.CREATIVE_MOTOR.getDefaultState().setValue(BlockStateProperties.FACING,
                        CobblePlacer.direction(cell.facing()).getOpposite()), Block.UPDATE_ALL);
                if (level.getBlockEntity(pos) instanceof CreativeMotorBlockEntity m) {
                    m.generatedSpeed.setValue(PowerPlacer.TEST_MOTOR_RPM);
                }
                continue;
            }
            level.setBlock(pos, stateFor(cell, layout.crop(), planted), Block.UPDATE_ALL);
        }
        if (layout.power() != null) {
            PowerPlacer.placeInWorld(level,
                    origin.offset(FarmLayout.DRIVE_X, FarmLayout.DRIVE_Y, FarmLayout.DRIVE_Z),
                    layout.power(), creativeMotor, true);
        }
    }
}
