package com.simibubi.create.content.kinetics.base;

import com.simibubi.create.foundation.block.BlockEntityFactory;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

// Stand-in for Create's RotatedPillarKineticBlock: a kinetic block with an AXIS (shafts, cogs, gearboxes...).
public class RotatedPillarKineticBlock extends KineticBlock {
    public RotatedPillarKineticBlock(Properties properties, BlockEntityFactory factory) {
        super(properties, factory);
        // Nothing overrides placement here, so blocks keep AXIS Y; Create takes the axis from face
        // or neighbours.
        registerDefaultState(defaultBlockState().setValue(BlockStateProperties.AXIS, Direction.Axis.Y));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(BlockStateProperties.AXIS);
    }
}
