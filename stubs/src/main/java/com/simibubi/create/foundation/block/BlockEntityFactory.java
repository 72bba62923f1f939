package com.simibubi.create.foundation.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

// Stand-in helper: makes the block entity of a placed Create block.
@FunctionalInterface
public interface BlockEntityFactory {
    BlockEntity create(BlockPos pos, BlockState state);
}
