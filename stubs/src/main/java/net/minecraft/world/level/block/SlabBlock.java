/*
 * Vanilla slabs also have WATERLOGGED and set these half boxes through getShape, from which
 * collision follows, while here only getCollisionShape returns them.
 */
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

// Stand-in for Minecraft's SlabBlock: TYPE bottom/top/double (bottom by default), with half-block shapes.
public class SlabBlock extends Block {
    public static final EnumProperty<SlabType> TYPE = BlockStateProperties.SLAB_TYPE;

    public SlabBlock(Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(TYPE, SlabType.BOTTOM));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(TYPE);
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos) {
        return switch (state.getValue(TYPE)) {
            case BOTTOM -> Shapes.box(0, 0, 0, 1, 0.5, 1);
            case TOP -> Shapes.box(0, 0.5, 0, 1, 1, 1);
            case DOUBLE -> Shapes.block();
        };
    }

    @Override
    protected boolean isFaceSturdy(BlockState state, BlockGetter level, BlockPos pos, Direction face) {
        return switch (state.getValue(TYPE)) {
            case BOTTOM -> face == Direction.DOWN;
            case TOP -> face == Direction.UP;
            case DOUBLE -> true;
        };
    }
}
