package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

// Stand-in for Minecraft's SweetBerryBushBlock: a bush with AGE 0..3 (berries to pick from age 2).
public class SweetBerryBushBlock extends Block {
    public static final IntegerProperty AGE = BlockStateProperties.AGE_3;
    public static final int MAX_AGE = 3;

    public SweetBerryBushBlock(Properties properties) {
        // Turns off collision here on every construction; the game's bush leaves that to the
        // settings it is registered with.
        super(properties.noCollission());
        registerDefaultState(defaultBlockState().setValue(AGE, 0));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(AGE);
    }
}
