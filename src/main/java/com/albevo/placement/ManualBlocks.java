/*
 * Decides which Create-namespace blocks must be placed by hand: there is no item with the block's
 * own registry id, and the block is neither an encased kinetic nor a liquid block.
 * ManualFinishPlacementHandler uses isManual as its canHandle test.
 */
package com.albevo.placement;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The Create blocks a worker cannot source: any Create-namespace block with no item, except
 * the encased kinetic blocks and liquid blocks.
 */
public final class ManualBlocks {

    private static final String CREATE = "create";

    private ManualBlocks() {}

    /** True when the blueprint's block is a Create block with no item, to hand-place. */
    public static boolean isManual(final BlockState state) {
        final Block block = state.getBlock();
        final ResourceLocation id = BuiltInRegistries.BLOCK.getKey(block);
        // The item check looks up the block's id in the item registry, so a Create block whose
        // item is registered under a different id still counts as manual.
        return CREATE.equals(id.getNamespace())
            && !BuiltInRegistries.ITEM.containsKey(id)
            // placed by EncasedKineticPlacementHandler instead
            && !EncasedKineticPlacementHandler.isEncasedKinetic(state)
            && !(block instanceof LiquidBlock);
    }
}
