/*
 * Placement keeps the default FACING UP, whereas Create's facing blocks pick it from the placer.
 */
package com.simibubi.create.foundation.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

// Stand-in base for Create blocks with a six-way FACING (sails, contacts...).
public class FacingBlock extends CreateBlock {
    public FacingBlock(Properties properties, BlockEntityFactory factory) {
        super(properties, factory);
        registerDefaultState(defaultBlockState().setValue(BlockStateProperties.FACING, Direction.UP));
    }

    public FacingBlock(Properties properties) {
        this(properties, null);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(BlockStateProperties.FACING);
    }
}
