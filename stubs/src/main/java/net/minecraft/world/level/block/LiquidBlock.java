/*
 * Levels 8 and up map to amount 8 without the falling flag that vanilla sets for them.
 */
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;

// Stand-in for Minecraft's LiquidBlock: the block of a fluid; LEVEL 0 is a source, 1..7 flowing, 8+ falling.
public class LiquidBlock extends Block {
    public static final IntegerProperty LEVEL = BlockStateProperties.LEVEL;
    protected final Fluid fluid;

    public LiquidBlock(Fluid fluid, Properties properties) {
        super(properties.noCollission().replaceable().liquid());
        this.fluid = fluid.getSource();
        registerDefaultState(defaultBlockState().setValue(LEVEL, 0));
    }

    public Fluid getFluid() {
        return fluid;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(LEVEL);
    }

    @Override
    protected FluidState getFluidState(BlockState state) {
        int level = state.getValue(LEVEL);
        if (level == 0) return fluid.defaultFluidState();
        return new FluidState(fluid.getFlowing(), level >= 8 ? 8 : 8 - level);
    }
}
