package com.simibubi.create.content.kinetics.transmission;

import com.simibubi.create.content.kinetics.base.AbstractEncasedShaftBlock;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import com.simibubi.create.foundation.block.BlockEntityFactory;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

// Stand-in for Create's GearshiftBlock: an encased shaft with AXIS and POWERED (redstone reverses/cuts the output).
public class GearshiftBlock extends AbstractEncasedShaftBlock {
    public GearshiftBlock(Properties properties, BlockEntityFactory factory) {
        super(properties, factory);
        registerDefaultState(defaultBlockState().setValue(BlockStateProperties.POWERED, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(BlockStateProperties.POWERED);
    }

    /** Detaches the block entity at {@code pos} from its network (recorded on the block entity; no propagation here). */
    public void detachKinetics(Level level, BlockPos pos, boolean reAttachNextTick) {
        if (level.getBlockEntity(pos) instanceof KineticBlockEntity be) be.detachKinetics();
    }
}
