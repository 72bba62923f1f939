/*
 * Concrete here and sets a north default when FACING is defined, whereas vanilla's class is
 * abstract.
 */
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

// Stand-in for Minecraft's HorizontalDirectionalBlock: a block with a horizontal FACING (north by default).
public class HorizontalDirectionalBlock extends Block {
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;

    public HorizontalDirectionalBlock(Properties properties) {
        super(properties);
        if (FACING.equals(stateDefinition.getProperty("facing"))) {
            registerDefaultState(defaultBlockState().setValue(FACING, Direction.NORTH));
        }
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }
}
