/*
 * Lets a build finish over blocks nobody can supply. handle never places anything and always
 * returns SUCCESS, and no items are required. Whenever the block at a position differs from the
 * blueprint's, the world, position and state are passed to ManualFinishTracker.record. The match
 * check compares blocks alone, so an empty spot reaches handle and is recorded too.
 */
package com.albevo.placement;

import com.ldtteam.structurize.placement.IPlacementContext;
import com.ldtteam.structurize.placement.handlers.placement.IPlacementHandler;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Tuple;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Handles the blocks {@link ManualBlocks} marks as manual: nothing is placed and no items are
 * required; positions not yet holding the block are recorded in {@link ManualFinishTracker}
 * and reported as done.
 */
public class ManualFinishPlacementHandler implements IPlacementHandler {

    @Override
    public boolean canHandle(final Level world, final BlockPos pos, final BlockState blockState) {
        return ManualBlocks.isManual(blockState);
    }

    @Override
    public IPlacementHandler.ActionProcessingResult handle(
        final Level world,
        final BlockPos pos,
        final BlockState blockState,
        @Nullable final CompoundTag tileEntityData,
        @NotNull final IPlacementContext placementContext) {
        // Blocks are compared, not states, so the right block with other properties counts as
        // present and is not recorded. A spot still missing its block is recorded again each time
        // this runs.
        if (world.getBlockState(pos).getBlock() != blockState.getBlock()) {
            ManualFinishTracker.record(world, pos, blockState);
        }
        return IPlacementHandler.ActionProcessingResult.SUCCESS;
    }

    @Override
    public List<ItemStack> getRequiredItems(
        final Level world,
        final BlockPos pos,
        final BlockState blockState,
        @Nullable final CompoundTag tileEntityData,
        @NotNull final IPlacementContext placementContext) {
        // A new, mutable empty list.
        return new ArrayList<>();
    }

    /**
     * Only the blueprint's block matches; air or any other block does not.
     */
    @Override
    public boolean doesWorldStateMatchBlueprintState(
        final BlockState worldState,
        final BlockState blueprintState,
        @Nullable final Tuple<BlockEntity, CompoundTag> blockEntityData,
        @NotNull final IPlacementContext placementContext) {
        // The block must be the blueprint's block, in any state.
        return worldState.getBlock() == blueprintState.getBlock();
    }
}
