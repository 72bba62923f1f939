package com.simibubi.create.content.kinetics.base;

import com.simibubi.create.foundation.block.BlockEntityFactory;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

// Stand-in for Create's DirectionalAxisKineticBlock: FACING plus which perpendicular axis the shaft runs along.
public class DirectionalAxisKineticBlock extends DirectionalKineticBlock {
    public static final BooleanProperty AXIS_ALONG_FIRST_COORDINATE = BooleanProperty.create("axis_along_first");

    public DirectionalAxisKineticBlock(Properties properties, BlockEntityFactory factory) {
        super(properties, factory);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(AXIS_ALONG_FIRST_COORDINATE);
    }
}
