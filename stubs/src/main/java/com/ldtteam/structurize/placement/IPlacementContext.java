package com.ldtteam.structurize.placement;

// Stand-in for Structurize's IPlacementContext: what a placement handler may ask about the placement.

import com.ldtteam.structurize.api.RotationMirror;

import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public interface IPlacementContext {
    RotationMirror getRotationMirror();

    /** Whether a world block under a solid-substitution cell must be replaced by a fill block. */
    boolean replaceWithSolidBlock(BlockState blockState);

    /** The fill block for a solid-substitution cell. */
    BlockState getSolidBlockForPos(BlockPos worldPos, Function<BlockPos, @Nullable BlockState> virtualBlocks);
}
