/*
 * A Structurize placement handler for any Create KineticBlock. It places the block with the
 * blueprint's tile data after removing the keys that hold kinetic network state, so the placed
 * block builds its network fresh. Required items are the tile entity's items plus the block's own
 * item. A world block counts as matching only when its state is exactly equal to the blueprint's.
 * The encased subclass reuses handle and narrows canHandle.
 */
package com.albevo.placement;

import com.ldtteam.structurize.placement.IPlacementContext;
import com.ldtteam.structurize.placement.handlers.placement.IPlacementHandler;
import com.ldtteam.structurize.placement.handlers.placement.PlacementHandlers;
import com.ldtteam.structurize.util.BlockUtils;
import com.simibubi.create.content.kinetics.base.KineticBlock;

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
 * Places Create kinetic blocks with their tile data, minus the kinetic network keys, so the
 * placed block builds its network fresh.
 */
public class KineticDataPlacementHandler implements IPlacementHandler {

    /** The tile data keys holding kinetic network state, removed before placement. */
    static final List<String> NETWORK_KEYS = List.of("Speed", "Network", "Source", "Sequence", "NeedsSpeedUpdate");

    @Override
    public boolean canHandle(final Level world, final BlockPos pos, final BlockState blockState) {
        return blockState.getBlock() instanceof KineticBlock;
    }

    @Override
    public IPlacementHandler.ActionProcessingResult handle(
        final Level world,
        final BlockPos pos,
        final BlockState blockState,
        @Nullable final CompoundTag tileEntityData,
        @NotNull final IPlacementContext placementContext) {
        final CompoundTag cleaned = stripNetworkData(tileEntityData);
        // When an equal state is already there, it is removed and placed again so that it picks up
        // the cleaned tile data. This branch returns PASS whatever the placement call reports.
        if (world.getBlockState(pos).equals(blockState)) {
            // Already present: clear it and place it again with the cleaned tile data.
            world.removeBlock(pos, false);
            PlacementHandlers.handleBlockPlacement(
                world, pos, blockState, placementContext.getRotationMirror(), cleaned);
            return IPlacementHandler.ActionProcessingResult.PASS;
        }
        // DENY when the shared placement routine reports failure.
        if (!PlacementHandlers.handleBlockPlacement(world, pos, blockState, placementContext.getRotationMirror(), cleaned)) {
            return IPlacementHandler.ActionProcessingResult.DENY;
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
        // Copied into a new list so the block's own item can be appended and empty stacks removed.
        final List<ItemStack> items = new ArrayList<>(
            PlacementHandlers.getItemsFromTileEntity(tileEntityData, blockState, world));
        items.add(BlockUtils.getItemStackFromBlockState(blockState));
        // Drops empty stacks, such as the one returned for a block with no item form.
        items.removeIf(ItemStack::isEmpty);
        return items;
    }

    // Matches only on an equal block state.
    @Override
    public boolean doesWorldStateMatchBlueprintState(
        final BlockState worldState,
        final BlockState blueprintState,
        @Nullable final Tuple<BlockEntity, CompoundTag> blockEntityData,
        @NotNull final IPlacementContext placementContext) {
        // Only block states are compared, so tile data differences are ignored, while any property
        // difference counts as a mismatch.
        return worldState.equals(blueprintState);
    }

    /**
     * A copy of {@code tag} without the {@link #NETWORK_KEYS}, every other key kept; null for
     * null.
     */
    @Nullable
    public static CompoundTag stripNetworkData(@Nullable final CompoundTag tag) {
        if (tag == null) {
            return null;
        }
        // Works on a copy, so the caller's tag is left untouched; a key that is not present is
        // simply skipped.
        final CompoundTag copy = tag.copy();
        NETWORK_KEYS.forEach(copy::remove);
        return copy;
    }
}
