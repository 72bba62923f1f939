package com.simibubi.create.content.kinetics.base;

import com.simibubi.create.foundation.block.BlockEntityFactory;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

// Stand-in for Create's DirectionalKineticBlock: a kinetic block with a six-way FACING (drill, fan, pump, motor...).
public class DirectionalKineticBlock extends KineticBlock {
    public DirectionalKineticBlock(Properties properties, BlockEntityFactory factory) {
        super(properties, factory);
        // Nothing overrides placement here, so placed blocks keep FACING north; Create faces them
        // by the placer's view.
        registerDefaultState(defaultBlockState().setValue(BlockStateProperties.FACING, Direction.NORTH));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(BlockStateProperties.FACING);
    }
}
