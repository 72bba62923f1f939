package com.simibubi.create.content.kinetics.steamEngine;

import com.simibubi.create.AllBlocks;
import com.simibubi.create.foundation.block.BlockEntityFactory;
import com.simibubi.create.foundation.block.CreateBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

// Stand-in for Create's SteamEngineBlock: attached to a face (FACE + horizontal FACING); it drives the shaft
// two blocks away from the face it hangs on.
public class SteamEngineBlock extends CreateBlock {
    public SteamEngineBlock(Properties properties, BlockEntityFactory factory) {
        super(properties, factory);
        registerDefaultState(defaultBlockState()
                .setValue(BlockStateProperties.ATTACH_FACE, AttachFace.FLOOR)
                .setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.NORTH));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(BlockStateProperties.ATTACH_FACE, BlockStateProperties.HORIZONTAL_FACING);
    }

    /** The direction from the engine to the block it is attached to. */
    public static Direction getConnectedDirection(BlockState state) {
        return switch (state.getValue(BlockStateProperties.ATTACH_FACE)) {
            case FLOOR -> Direction.DOWN;
            case CEILING -> Direction.UP;
            default -> state.getValue(BlockStateProperties.HORIZONTAL_FACING).getOpposite();
        };
    }

    /** Where the engine's shaft sits: two blocks away from the attached face. */
    public static BlockPos getShaftPos(BlockState engine, BlockPos pos) {
        return pos.relative(getConnectedDirection(engine).getOpposite(), 2);
    }

    /** A (powered) shaft whose axis is not the engine's attachment axis. */
    public static boolean isShaftValid(BlockState engine, BlockState shaft) {
        return (AllBlocks.SHAFT.has(shaft) || AllBlocks.POWERED_SHAFT.has(shaft))
                && shaft.getValue(BlockStateProperties.AXIS) != getConnectedDirection(engine).getAxis();
    }
}
