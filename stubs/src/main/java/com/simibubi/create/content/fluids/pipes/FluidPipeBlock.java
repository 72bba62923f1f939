package com.simibubi.create.content.fluids.pipes;

import com.simibubi.create.foundation.block.CreateBlock;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

// Stand-in for Create's FluidPipeBlock: a pipe with one connection flag per side (all closed by default).
public class FluidPipeBlock extends CreateBlock {
    public FluidPipeBlock(Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState()
                .setValue(BlockStateProperties.NORTH, false).setValue(BlockStateProperties.EAST, false)
                .setValue(BlockStateProperties.SOUTH, false).setValue(BlockStateProperties.WEST, false)
                .setValue(BlockStateProperties.UP, false).setValue(BlockStateProperties.DOWN, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Create's fluid pipe also has a WATERLOGGED property; this stub defines only the six side
        // flags.
        builder.add(BlockStateProperties.NORTH, BlockStateProperties.EAST, BlockStateProperties.SOUTH,
                BlockStateProperties.WEST, BlockStateProperties.UP, BlockStateProperties.DOWN);
    }
}
