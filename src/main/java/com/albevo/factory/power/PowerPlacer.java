/*
 * Turns the cells of a PowerTrain into block states and writes them into the world. stateFor picks
 * a block for each PowerPart and orients it from the cell's facing, handing createdeco cells to
 * DecoPlacer. order ranks the parts, so placeInWorld lays the heat source and tank first, then the
 * drive line, engine and sails, and the bearing last. placeInWorld maps each train-relative cell
 * through the RotationMirror, offsets it from the origin, and can swap the windmill for a creative
 * motor.
 */
package com.albevo.factory.power;

import com.albevo.factory.cobble.place.CobblePlacer;
import com.albevo.factory.deco.DecoPlacer;
import com.ldtteam.structurize.api.RotationMirror;
import com.simibubi.create.AllBlocks;
import com.simibubi.create.content.kinetics.motor.CreativeMotorBlockEntity;
import com.simibubi.create.content.processing.burner.BlazeBurnerBlock;

import java.util.Comparator;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.FaceAttachedHorizontalDirectionalBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.PipeBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

/**
 * Maps a {@link PowerPart} to a real {@link BlockState}, oriented per part
 * from the cell's facing, and places a whole {@link PowerTrain} into the world.
 */
public final class PowerPlacer {

    private PowerPlacer() {}

    /** The RPM a builder-placed creative motor runs. */
    public static final int TEST_MOTOR_RPM = 4;

    /** An oriented state for {@code cell.part()} at {@code cell.facing()}. */
    public static BlockState stateFor(PowerTrain.PowerCell cell) {
        // Resolved once for every part, including parts such as TANK and MAGMA that ignore it.
        final Direction dir = CobblePlacer.direction(cell.facing());
        return switch (cell.part()) {
            case WINDMILL_BEARING ->
                    AllBlocks.WINDMILL_BEARING.getDefaultState().setValue(BlockStateProperties.FACING, dir);
            case SAIL_CORE -> AllBlocks.SAIL_FRAME.getDefaultState().setValue(BlockStateProperties.FACING, dir);
            case SAIL -> AllBlocks.SAIL.getDefaultState().setValue(BlockStateProperties.FACING, dir);
            // Cogs, gearboxes and shafts only need an axis, so opposite facings give the same
            // state.
            case LARGE_COG -> AllBlocks.LARGE_COGWHEEL.getDefaultState()
                    .setValue(RotatedPillarBlock.AXIS, dir.getAxis());
            case SMALL_COG -> AllBlocks.COGWHEEL.getDefaultState()
                    .setValue(RotatedPillarBlock.AXIS, dir.getAxis());
            case GEARBOX -> AllBlocks.GEARBOX.getDefaultState()
                    .setValue(RotatedPillarBlock.AXIS, dir.getAxis());
            case SHAFT -> AllBlocks.SHAFT.getDefaultState()
                    .setValue(RotatedPillarBlock.AXIS, dir.getAxis());
            // Fixed Z axis, regardless of the cell's facing.
            case ENGINE_SHAFT -> AllBlocks.SHAFT.getDefaultState()
                    .setValue(RotatedPillarBlock.AXIS, Direction.Axis.Z);
            // Floor-mounted, facing along the cell's facing.
            case STEAM_ENGINE -> AllBlocks.STEAM_ENGINE.getDefaultState()
                    .setValue(FaceAttachedHorizontalDirectionalBlock.FACE,
                            AttachFace.FLOOR)
                    .setValue(HorizontalDirectionalBlock.FACING, dir);
            case TANK -> AllBlocks.FLUID_TANK.getDefaultState();
            case MAGMA -> Blocks.MAGMA_BLOCK.defaultBlockState();
            // Burners start at SMOULDERING, so PowerPlant.burning reports them as not burning
            // until fuel raises the heat to FADING or above.
            case BURNER -> AllBlocks.BLAZE_BURNER.getDefaultState()
                    .setValue(BlazeBurnerBlock.HEAT_LEVEL,
                            BlazeBurnerBlock.HeatLevel.SMOULDERING);
            case WATER_PIPE -> straightPipe(dir.getAxis());
        };
    }

    /** An oriented state for one of the power train's createdeco cells (air if the createdeco block is missing). */
    public static BlockState stateFor(PowerTrain.PowerDeco deco, int level) {
        // The level passed in selects the createdeco metal tier.
        return DecoPlacer.stateFor(deco.part(), level, deco.facing());
    }

    /** A fluid pipe connected only along {@code axis}. */
    static BlockState straightPipe(Direction.Axis axis) {
        // All six direction properties are written, and only the two directions along the axis are
        // true; e.g. axis X connects east and west and clears north, south, up and down.
        BlockState s = AllBlocks.FLUID_PIPE.getDefaultState();
        for (Direction d : Direction.values()) {
            s = s.setValue(PipeBlock.PROPERTY_BY_DIRECTION.get(d),
                    d.getAxis() == axis);
        }
        return s;
    }

    /** Placement rank; lower ranks are placed first: heat source, tank, drive line and pipes,
     *  engine, sails, bearing last. */
    public static int order(PowerPart part) {
        // The switch expression has no default, so a new PowerPart won't compile until it gets a
        // rank.
        return switch (part) {
            case MAGMA, BURNER -> 0;
            case TANK -> 1;
            case LARGE_COG, SMALL_COG, GEARBOX, SHAFT, WATER_PIPE, ENGINE_SHAFT -> 2;
            case STEAM_ENGINE -> 3;
            case SAIL_CORE, SAIL -> 4;
            case WINDMILL_BEARING -> 5;
        };
    }

    /** Place the whole power train at {@code origin} without rotation. */
    public static void placeInWorld(
        ServerLevel level, BlockPos origin, PowerTrain train, boolean creativeMotor, boolean deco) {
            // Delegates with RotationMirror.NONE, so cell coordinates are used as plain offsets
            // from origin.
            placeInWorld(level, origin, train, creativeMotor, deco, RotationMirror.NONE);
    }

    /** Place the whole power train at {@code origin}, transformed by {@code rm}.
     *  With {@code deco} the train's createdeco cells are placed first. Cells go down by
     *  {@link #order} rank, then bottom-up. With {@code creativeMotor} the sails are skipped and
     *  a creative motor running {@link #TEST_MOTOR_RPM} takes the bearing's place. */
    public static void placeInWorld(
            ServerLevel level, BlockPos origin, PowerTrain train, boolean creativeMotor, boolean deco,
            RotationMirror rm) {
        // Deco cells go down before any train cell and are written in list order, not by rank.
        if (deco) {
            for (PowerTrain.PowerDeco d : train.deco()) {
                level.setBlock(origin.offset(rm.applyToPos(new BlockPos(d.x(), d.y(), d.z()))),
                        rm.applyToBlockState(stateFor(d, train.level())), net.minecraft.world.level.block.Block.UPDATE_ALL);
            }
        }
        // Sorting by rank and then by ascending y puts lower blocks of the same rank first; e.g. a
        // shaft at y 1 goes before a cogwheel at y 4, and both go after the tank.
        train.cells().stream()
                .sorted(Comparator.<PowerTrain.PowerCell>comparingInt(c -> order(c.part()))
                        .thenComparingInt(PowerTrain.PowerCell::y))
                .forEach(c -> {
            final BlockPos pos = origin.offset(rm.applyToPos(new BlockPos(c.x(), c.y(), c.z())));
            // With the motor, sails and sail frames are skipped entirely, and their positions are
            // left untouched.
            if (creativeMotor && (c.part() == PowerPart.SAIL || c.part() == PowerPart.SAIL_CORE)) return;
            if (creativeMotor && c.part() == PowerPart.WINDMILL_BEARING) {
                // The motor faces opposite to the bearing it replaces.
                level.setBlock(pos, rm.applyToBlockState(AllBlocks.CREATIVE_MOTOR.getDefaultState()
                        .setValue(BlockStateProperties.FACING,
                                CobblePlacer.direction(c.facing()).getOpposite())), net.minecraft.world.level.block.Block.UPDATE_ALL);
                // The speed is set after setBlock, because the block entity exists only once the
                // block is placed; the pattern match skips this step if no motor entity is there.
                if (level.getBlockEntity(pos) instanceof CreativeMotorBlockEntity m) {
                    m.generatedSpeed.setValue(TEST_MOTOR_RPM);
                }
                return;
            }
            // The rotation is applied to the state as well as to the position, so facings and axes
            // turn with the layout.
            level.setBlock(pos, rm.applyToBlockState(stateFor(c)), net.minecraft.world.level.block.Block.UPDATE_ALL);
        });
    }
}
