/*
 * Placement keeps HORIZONTAL_FACING at NORTH, whereas Create's blocks set it from the placer's
 * facing.
 */
package com.simibubi.create.foundation.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

// Stand-in base for Create blocks with a horizontal FACING (contraption controls...).
public class HorizontalFacingBlock extends CreateBlock {
    public HorizontalFacingBlock(Properties properties, BlockEntityFactory factory) {
        super(properties, factory);
        registerDefaultState(defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.NORTH));
    }

    public HorizontalFacingBlock(Properties properties) {
        this(properties, null);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(BlockStateProperties.HORIZONTAL_FACING);
    }
}
