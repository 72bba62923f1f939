package com.ldtteam.structurize.util;

// Stand-in for Structurize's BlockUtils: simple block classifications and block -> item.

import com.ldtteam.structurize.blocks.ModBlocks;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

public final class BlockUtils {
    private BlockUtils() {
    }

    /** A block that stands on its own: not air, not fluid, not replaceable (grass, snow layers...). */
    private static boolean solid(final BlockState state) {
        return state != null && !state.isAir() && state.getFluidState().isEmpty() && !state.canBeReplaced();
    }

    /** Whether a builder may stand on / keep this block as floor. */
    public static boolean isGoodFloorBlock(final BlockState state) {
        return solid(state) && !isMarker(state);
    }

    /** Whether the block may be placed without support; the solid substitution marker always may. */
    public static boolean canBlockFloatInAir(final BlockState state) {
        return state != null && (state.getBlock() == ModBlocks.blockSolidSubstitution.get() || solid(state));
    }

    /** One of the block's item, or empty when it has none (air, fluids, item-less blocks). */
    public static ItemStack getItemStackFromBlockState(final BlockState state) {
        if (state == null || state.isAir()) {
            return ItemStack.EMPTY;
        }
        return new ItemStack(state.getBlock());
    }

    private static boolean isMarker(final BlockState state) {
        return state.getBlock() == ModBlocks.blockSubstitution.get() || state.getBlock() == ModBlocks.blockSolidSubstitution.get()
            || state.getBlock() == ModBlocks.blockFluidSubstitution.get();
    }
}
