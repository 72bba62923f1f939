/*
 * Gives helpers a build site's fill block for ground cells and a way to lower the site's remaining
 * item needs.
 */
package com.albevo.coop;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Link between a build site and the citizens helping on it.
 */
public interface SiteLink {

    /** The block used to fill ground at this site. */
    BlockState fillBlock();

    /** A helper delivered/used an item here — subtract it from this site's still-needed counts. */
    void reduceNeeded(ItemStack item, int count);

    /** Subtracts the stack's whole count. */
    default void reduceNeeded(ItemStack item) {
        // Uses the stack's own count, so a stack of 16 lowers the need by 16.
        reduceNeeded(item, item.getCount());
    }
}
