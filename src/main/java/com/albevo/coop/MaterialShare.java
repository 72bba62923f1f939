/*
 * Moves items between two item handlers for helpers, and holds no state of its own. take goes
 * through the missing stacks in order, asks ItemShare.takeable how many may leave the source,
 * transfers that many, and measures what really arrived by recounting the target. The deposit
 * methods empty one inventory into another and skip stacks the keep predicate accepts.
 */
package com.albevo.coop;

import com.albevo.coop.plan.ItemShare;
import com.minecolonies.api.util.InventoryUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemHandlerHelper;

/**
 * Moving items between two inventories; how much of an item may be taken is decided by
 * {@link ItemShare#takeable}.
 */
public final class MaterialShare {

    /**
     * Taken stacks carry the counts that actually arrived. The other two lists hold copies of the
     * requested stacks.
     */
    public record Outcome(List<ItemStack> taken, List<ItemStack> keptBack, List<ItemStack> noneThere) {
        public int takenCount() {
            return taken.stream().mapToInt(ItemStack::getCount).sum();
        }
    }

    private MaterialShare() {
    }

    /** How many of {@code like} the inventory holds, by item and components. */
    public static int count(final IItemHandler h, final ItemStack like) {
        return InventoryUtils.getItemCountInItemHandler(h, s -> ItemStack.isSameItemSameComponents(s, like));
    }

    /** Whether at least one of the missing items can be taken from {@code from}. */
    public static boolean hasAny(final IItemHandler from, final List<ItemStack> missing) {
        // True when at least one missing stack has a takeable count above zero.
        return missing.stream().anyMatch(need -> ItemShare.takeable(count(from, need), need.getCount()) > 0);
    }

    /**
     * Takes the missing items one by one, as much of each as may be taken. Items not there at all and
     * items held back are reported separately. Stops once {@code to} has fewer than
     * {@code minFreeSlots} free slots.
     */
    public static Outcome take(final IItemHandler from, final IItemHandler to, final List<ItemStack> missing,
                               final int minFreeSlots) {
        final List<ItemStack> taken = new ArrayList<>();
        final List<ItemStack> kept = new ArrayList<>();
        final List<ItemStack> none = new ArrayList<>();
        for (final ItemStack need : missing) {
            final int there = count(from, need);
            // None of the item is in the source at all.
            if (there == 0) { none.add(need.copy()); continue; }
            final int take = ItemShare.takeable(there, need.getCount());
            // Some is there, but takeable allows none of it.
            if (take <= 0) { kept.add(need.copy()); continue; }
            // Stopping here leaves this stack and every later one out of all three lists.
            if (freeSlots(to) < minFreeSlots) break;
            final int before = count(to, need);
            InventoryUtils.transferItemStackIntoNextFreeSlotFromItemHandler(from,
                    s -> ItemStack.isSameItemSameComponents(s, need), take, to);
            // Counting before and after records only what arrived. Example: 5 before and 12 after
            // gives 7 taken.
            final int got = count(to, need) - before;
            if (got > 0) taken.add(need.copyWithCount(got));
        }
        return new Outcome(taken, kept, none);
    }

    /** Number of empty slots. */
    static int freeSlots(final IItemHandler inv) {
        int free = 0;
        for (int i = 0; i < inv.getSlots(); i++) if (inv.getStackInSlot(i).isEmpty()) free++;
        return free;
    }

    /**
     * Deposits from the last slot backwards until {@code from} has {@code wantFree} empty slots,
     * skipping stacks that {@code keep} accepts. Returns the number of items moved.
     */
    public static int depositUntilFree(final IItemHandler from, final IItemHandler to,
                                       final Predicate<ItemStack> keep, final int wantFree) {
        int moved = 0;
        // Free slots are recounted on each step, so the loop ends as soon as wantFree is reached.
        for (int i = from.getSlots() - 1; i >= 0 && freeSlots(from) < wantFree; i--) {
            final ItemStack s = from.getStackInSlot(i);
            if (s.isEmpty() || keep.test(s)) continue;
            // rest is what did not fit. Only the inserted amount is taken from the source, e.g. 64
            // held and 20 left over removes 44.
            final ItemStack rest = ItemHandlerHelper.insertItemStacked(to, s.copy(), false);
            final int n = s.getCount() - rest.getCount();
            if (n > 0) { from.extractItem(i, n, false); moved += n; }
        }
        return moved;
    }

    /** Deposits every stack the destination takes, except those {@code keep} accepts. Returns the
     *  number of items moved. */
    public static int depositAllBut(final IItemHandler from, final IItemHandler to, final Predicate<ItemStack> keep) {
        int moved = 0;
        for (int i = 0; i < from.getSlots(); i++) {
            ItemStack s = from.getStackInSlot(i);
            if (s.isEmpty() || keep.test(s)) continue;
            final ItemStack rest = ItemHandlerHelper.insertItemStacked(to, s.copy(), false);
            // Same partial-insert accounting as depositUntilFree, but over every slot from the
            // first, with no free-slot target.
            final int n = s.getCount() - rest.getCount();
            if (n > 0) {
                from.extractItem(i, n, false);
                moved += n;
            }
        }
        return moved;
    }
}
