/*
 * Moves plain empty buckets from one item handler into another and turns held empty buckets into
 * lava buckets in place. Both operations are capped by a count and both return how many items they
 * handled.
 */
package com.albevo.nether;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemHandlerHelper;

/**
 * Bucket arithmetic for the nether lava route, over item handlers.
 *
 * <p>Only plain empty buckets (no component changes) count as empty buckets.</p>
 */
public final class NetherLava {

    private NetherLava() {}

    private static boolean emptyBucket(ItemStack s) {
        return s.is(Items.BUCKET) && s.getComponentsPatch().isEmpty();
    }

    /**
     * Moves empty buckets from {@code hut} into {@code bag} — up to {@code max}, as many as fit.
     * Returns how many were moved.
     */
    public static int takeAlong(IItemHandler hut, IItemHandler bag, int max) {
        int moved = 0;
        for (int i = 0; i < hut.getSlots() && moved < max; i++) {
            if (!emptyBucket(hut.getStackInSlot(i))) continue;
            // The extract is only simulated first, so the hut keeps its buckets until the bag has
            // actually accepted them.
            ItemStack pulled = hut.extractItem(i, max - moved, true);
            ItemStack leftover = ItemHandlerHelper.insertItemStacked(bag, pulled, false);
            // Example: 16 buckets in the slot, max 5, room for 3 in the bag; 5 are simulated out,
            // 2 come back as leftover, and only 3 are really taken from the hut.
            int got = pulled.getCount() - leftover.getCount();
            hut.extractItem(i, got, false);
            moved += got;
        }
        return moved;
    }

    /**
     * Fills up to {@code max} held empty buckets with lava, in place. Returns how many were filled.
     *
     * <p>A filled bucket can't stack onto its empty neighbours and has to find its own room.
     * If it finds none, the empty bucket goes back into its slot and filling stops.</p>
     */
    public static int fill(IItemHandler bag, int max) {
        int filled = 0;
        while (filled < max) {
            int slot = -1;
            // The first empty bucket is searched for again on every pass, because the previous
            // fill may have emptied that slot.
            for (int i = 0; i < bag.getSlots(); i++) {
                if (emptyBucket(bag.getStackInSlot(i))) {
                    slot = i;
                    break;
                }
            }
            if (slot < 0) return filled;
            ItemStack empty = bag.extractItem(slot, 1, false);
            ItemStack leftover = ItemHandlerHelper.insertItem(bag, new ItemStack(Items.LAVA_BUCKET), false);
            if (!leftover.isEmpty()) {
                // Returns the taken bucket so that a failed fill leaves the bag as it was.
                bag.insertItem(slot, empty, false);
                return filled;
            }
            filled++;
        }
        return filled;
    }
}
