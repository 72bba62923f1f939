/*
 * Moves items for the andesite factory through NeoForge item handlers. loadSets pulls flint and
 * gravel from the building into the basin, unloadAndesite moves finished andesite into the rack,
 * and count totals one item across all slots. Every move first simulates the extract and insert to
 * find how much really fits, then performs only that amount, so nothing is pulled out of a slot
 * beyond what the target accepts.
 */
package com.albevo.factory.andesite;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemHandlerHelper;

/**
 * Item moves for the auto andesite factory.
 *
 * <p><b>Set loading.</b> A set is 2 flint + 1 gravel. Sets are loaded one at a time; loading stops at
 * the first set whose flint or gravel could not be moved in full.
 *
 * <p><b>Only andesite leaves the basin.</b> {@code unloadAndesite} extracts stacks that are exactly
 * {@code minecraft:andesite} and nothing else; other stacks are left untouched.
 */
public final class AndesiteLogistics {

    /** Flint and gravel per loaded set. */
    public static final int FLINT_PER_SET = 2;
    public static final int GRAVEL_PER_SET = 1;

    private AndesiteLogistics() {
    }

    /**
     * Move up to {@code sets} full sets of recipe material from {@code from} into {@code basin}.
     * Returns how many sets were loaded.
     */
    public static int loadSets(final IItemHandler from, final IItemHandler basin, final int sets) {
        // number of whole sets the source can afford, bounded by the requested ceiling.
        final int possible = Math.min(sets,
            Math.min(count(from, Items.FLINT) / FLINT_PER_SET,
                count(from, Items.GRAVEL) / GRAVEL_PER_SET));
        // possible is fixed before the loop from the source's counts; for example, 5 flint, 3
        // gravel and sets = 4 give min(4, min(2, 3)) = 2 sets attempted.
        int loaded = 0;
        for (int i = 0; i < possible; i++) {
            // If the flint moves but the gravel does not, that flint stays in the basin and the
            // set is not counted in loaded.
            if (!moveExactly(from, basin, Items.FLINT, FLINT_PER_SET)
                || !moveExactly(from, basin, Items.GRAVEL, GRAVEL_PER_SET)) {
                // the basin could not take a full set; stop here.
                break;
            }
            loaded++;
        }
        return loaded;
    }

    /** Move every andesite stack out of {@code basin} into {@code to}. Returns items moved.
     *  Non-andesite stacks are left in place. */
    public static int unloadAndesite(final IItemHandler basin, final IItemHandler to) {
        int moved = 0;
        for (int i = 0; i < basin.getSlots(); i++) {
            final ItemStack s = basin.getStackInSlot(i);
            if (!s.is(Items.ANDESITE)) {
                continue;
            }
            // The simulated extract and insert give n, the part of this slot the target accepts;
            // for example, 10 andesite with room for 6 in the rack gives n = 6 and leaves 4 in the
            // basin.
            final ItemStack taken = basin.extractItem(i, s.getCount(), true);
            final int n = taken.getCount()
                - ItemHandlerHelper.insertItem(to, taken, true).getCount();
            if (n > 0) {
                ItemHandlerHelper.insertItem(to, basin.extractItem(i, n, false), false);
                moved += n;
            }
        }
        return moved;
    }

    /** Total count of {@code item} across all of {@code handler}'s slots. */
    public static int count(final IItemHandler handler, final net.minecraft.world.item.Item item) {
        int n = 0;
        // Returns 0 for a handler with no slots or none of the item.
        for (int i = 0; i < handler.getSlots(); i++) {
            if (handler.getStackInSlot(i).is(item)) {
                n += handler.getStackInSlot(i).getCount();
            }
        }
        return n;
    }

    /**
     * Move up to {@code n} of {@code item} from {@code from} to {@code to}, as far as it fits. Returns
     * whether the full {@code n} moved.
     */
    private static boolean moveExactly(final IItemHandler from, final IItemHandler to,
                                       final net.minecraft.world.item.Item item, final int n) {
        int left = n;
        for (int i = 0; i < from.getSlots() && left > 0; i++) {
            if (!from.getStackInSlot(i).is(item)) {
                continue;
            }
            // Asks for at most what is still needed: with left = 2 and slots holding 1 and then 5
            // flint, it takes 1 from the first and 1 from the second.
            final ItemStack taken = from.extractItem(i, left, true);
            // how much of this slot actually fits downstream
            final int fits = taken.getCount()
                - ItemHandlerHelper.insertItem(to, taken, true).getCount();
            if (fits > 0) {
                ItemHandlerHelper.insertItem(to, from.extractItem(i, fits, false), false);
                left -= fits;
            }
        }
        // Returns false when the source runs out or the target fills, but whatever moved before
        // that stays moved.
        return left == 0;
    }

}
