package com.ldtteam.structurize.placement.structure;

// Stand-in for Structurize's IStructureHandler: the placing party (world, anchor, blueprint, inventory)
// that StructurePlacer calls back into.

import com.ldtteam.structurize.blueprints.v1.Blueprint;
import com.ldtteam.structurize.placement.IPlacementContext;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.IItemHandler;

import org.jetbrains.annotations.Nullable;

public interface IStructureHandler extends IPlacementContext {
    Blueprint getBluePrint();

    Level getWorld();

    /** The world position of a blueprint-local position. */
    BlockPos getProgressPosInWorld(BlockPos localPos);

    @Nullable
    IItemHandler getInventory();

    void triggerSuccess(BlockPos pos, List<ItemStack> requiredRes, boolean placement);

    void triggerEntitySuccess(BlockPos pos, List<ItemStack> requiredRes, boolean placement);

    boolean isCreative();

    int getStepsPerCall();

    int getMaxBlocksCheckedPerCall();

    boolean isStackFree(@Nullable ItemStack stack);

    boolean allowReplace();

    ItemStack getHeldItem();

    boolean shouldBlocksBeConsideredEqual(BlockState first, BlockState second);

    boolean hasRequiredItems(List<ItemStack> requiredItems);

    void prePlacementLogic(BlockPos worldPos, BlockState blockState, List<ItemStack> requiredItems);

    boolean fancyPlacement();
}
