/*
 * This class is concrete here and registers a WALL default itself, while vanilla's class is
 * abstract and leaves defaults to subclasses.
 */
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;

// Stand-in for Minecraft's FaceAttachedHorizontalDirectionalBlock: FACING plus the face it hangs on (wall by default).
public class FaceAttachedHorizontalDirectionalBlock extends HorizontalDirectionalBlock {
    public static final EnumProperty<AttachFace> FACE = BlockStateProperties.ATTACH_FACE;

    public FaceAttachedHorizontalDirectionalBlock(Properties properties) {
        super(properties.partialFaces());
        registerDefaultState(defaultBlockState().setValue(FACE, AttachFace.WALL));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACE, FACING);
    }
}
