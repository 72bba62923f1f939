package com.ldtteam.structurize.placement;

// Stand-in for Structurize's StructurePlacer: places single blueprint cells for a structure handler.
// A cell already matching succeeds at once; a different solid block in the way asks for a break; missing
// items stop it; otherwise the cell's placement handler places it, the items are taken from the
// handler's inventory (unless creative) and the handler is told.

import com.ldtteam.structurize.blocks.ModBlocks;
import com.ldtteam.structurize.placement.handlers.placement.IPlacementHandler;
import com.ldtteam.structurize.placement.handlers.placement.PlacementHandlers;
import com.ldtteam.structurize.placement.structure.IStructureHandler;
import com.ldtteam.structurize.util.BlockInfo;
import com.ldtteam.structurize.util.ChangeStorage;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.IItemHandler;

import org.jetbrains.annotations.Nullable;

public class StructurePlacer {
    private final IStructureHandler handler;

    public StructurePlacer(final IStructureHandler handler) {
        this.handler = handler;
    }

    /**
     * This stub never reads storage, so no previous world state is recorded for undo, whereas
     * Structurize saves the old block there before placing.
     */
    public BlockPlacementResult handleBlockPlacement(final Level world, final BlockPos worldPos,
                                                     @Nullable final ChangeStorage storage, final BlockInfo info) {
        final BlockState state = info.getState();
        if (state == null || IPlacementHandler.doesWorldStateMatchBlueprintState(info, worldPos, handler)) {
            return new BlockPlacementResult(worldPos, BlockPlacementResult.Result.SUCCESS);
        }
        final BlockState worldState = world.getBlockState(worldPos);
        if (!worldState.isAir() && !worldState.canBeReplaced() && worldState.getFluidState().isEmpty() && !isMarker(state)) {
            return new BlockPlacementResult(worldPos,
                handler.allowReplace() ? BlockPlacementResult.Result.BREAK_BLOCK : BlockPlacementResult.Result.FAIL);
        }

        final IPlacementHandler placer = PlacementHandlers.getHandler(world, worldPos, state);
        final List<ItemStack> required = new ArrayList<>();
        for (final ItemStack s : placer.getRequiredItems(world, worldPos, state, info.getTileEntityData(), handler)) {
            if (!s.isEmpty() && !handler.isStackFree(s)) {
                required.add(s);
            }
        }
        if (!handler.isCreative() && !handler.hasRequiredItems(required)) {
            return new BlockPlacementResult(worldPos, BlockPlacementResult.Result.MISSING_ITEMS, required);
        }

        handler.prePlacementLogic(worldPos, state, required);
        if (placer.handle(world, worldPos, state, info.getTileEntityData(), handler) == IPlacementHandler.ActionProcessingResult.DENY) {
            return new BlockPlacementResult(worldPos, BlockPlacementResult.Result.FAIL, required);
        }
        if (!handler.isCreative() && handler.getInventory() != null) {
            for (final ItemStack s : required) {
                consume(handler.getInventory(), s);
            }
        }
        handler.triggerSuccess(info.getPos(), required, true);
        return new BlockPlacementResult(worldPos, BlockPlacementResult.Result.SUCCESS, required);
    }

    private static boolean isMarker(final BlockState state) {
        final Block b = state.getBlock();
        return b == ModBlocks.blockSubstitution.get() || b == ModBlocks.blockSolidSubstitution.get()
            || b == ModBlocks.blockFluidSubstitution.get();
    }

    /** Takes up to the stack's count of the same item (and components) out of the inventory. */
    private static void consume(final IItemHandler inv, final ItemStack stack) {
        int left = stack.getCount();
        for (int i = 0; i < inv.getSlots() && left > 0; i++) {
            if (ItemStack.isSameItemSameComponents(inv.getStackInSlot(i), stack)) {
                left -= inv.extractItem(i, left, false).getCount();
            }
        }
    }
}
