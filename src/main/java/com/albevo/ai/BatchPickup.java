/*
 * Plans and performs bucket-batched pickups between item handlers. order builds the (key, amount)
 * pairs to load: the current bucket first, then totals merged with the next bucket. load and pull
 * both end in take, which goes through the needs in order and tops each one up to its amount from
 * matching store slots. take stops as soon as a transfer would use a new slot while only keepFree
 * or fewer slots are empty. count and freeSlots rescan the handler on every call, so they always
 * reflect the latest moves; matching goes through the caller's same predicate with the need's
 * stack as first argument.
 */
package com.albevo.ai;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.BiPredicate;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemHandlerHelper;

/**
 * Pure logic for bucket-batched pickups: merging a bucket with the next one so
 * one trip covers both, counting what a handler holds and moving items between
 * handlers while keeping a number of slots free.
 */
public final class BatchPickup {

    /** One demand for an item. ItemStacks only read here; never mutated. */
    public record Need(ItemStack like, int amount) {}

    private BatchPickup() {
    }

    /**
     * The current bucket's entries first, then the merged totals of the current
     * and next bucket where they differ from the current amount.
     *
     * @return pairs in load order
     */
    public static List<Map.Entry<String, Integer>> order(Map<String, Integer> current,
                                                         Map<String, Integer> next) {
        // Insertion order is kept: sorted current keys, then sorted merged keys. Example current
        // {a=2, b=3}, next {a=4, c=1}: out starts [a=2, b=3] and both becomes {a=6, b=3, c=1}; b
        // equals its current amount and is skipped, so the result is [a=2, b=3, a=6, c=1].
        final List<Map.Entry<String, Integer>> out = new ArrayList<>();
        // Merged by key so two buckets of the same material cost one entry.
        final Map<String, Integer> both = new TreeMap<>();
        // Copying into a TreeMap gives key order whatever map the caller passes; zero and negative
        // amounts are dropped from both lists.
        new TreeMap<>(current).forEach((k, v) -> {
            if (v > 0) {
                out.add(Map.entry(k, v));
                both.merge(k, v, Integer::sum);
            }
        });
        // With a null next, only the current bucket's positive entries are returned.
        if (next != null) {
            new TreeMap<>(next).forEach((k, v) -> {
                if (v > 0) {
                    both.merge(k, v, Integer::sum);
                }
            });
            // Only totals that differ from what the current bucket already lists.
            both.forEach((k, v) -> {
                // A key missing from current gives null here, so keys that only the next bucket
                // has are always added.
                if (!v.equals(current.get(k))) {
                    out.add(Map.entry(k, v));
                }
            });
        }
        return out;
    }

    /** How many items of a kind a handler holds. */
    public static int count(IItemHandler h, ItemStack like, BiPredicate<ItemStack, ItemStack> same) {
        int n = 0;
        for (int i = 0; i < h.getSlots(); i++) {
            final ItemStack s = h.getStackInSlot(i);
            if (!s.isEmpty() && same.test(like, s)) {
                n += s.getCount();
            }
        }
        return n;
    }

    public static int freeSlots(IItemHandler h) {
        int n = 0;
        for (int i = 0; i < h.getSlots(); i++) {
            n += h.getStackInSlot(i).isEmpty() ? 1 : 0;
        }
        return n;
    }

    /**
     * Moves the needs from {@code store} into {@code chest}, each need reduced
     * by what {@code bag} already holds, keeping {@code keepFree} slots free.
     *
     * @return how many items moved
     */
    public static int load(IItemHandler store, IItemHandler chest, IItemHandler bag, List<Need> needs,
                           int keepFree, BiPredicate<ItemStack, ItemStack> same) {
        final List<Need> rest = new ArrayList<>();
        // What the bag already holds is not asked for again.
        for (final Need n : needs) {
            // Example: need 20 and the bag holds 5, so 15 is asked for; needs the bag already
            // covers are dropped.
            final int left = n.amount() - count(bag, n.like(), same);
            if (left > 0) {
                rest.add(new Need(n.like(), left));
            }
        }
        // take also subtracts what chest already holds, so with 4 already in chest only 11 more
        // move.
        return take(store, chest, rest, keepFree, same);
    }

    /**
     * Moves the needs from {@code chest} into {@code bag}, keeping
     * {@code keepFree} slots free.
     *
     * @return how many items moved
     */
    public static int pull(IItemHandler chest, IItemHandler bag, List<Need> needs, int keepFree,
                           BiPredicate<ItemStack, ItemStack> same) {
        return take(chest, bag, needs, keepFree, same);
    }

    public static int take(IItemHandler store, IItemHandler bag, List<Need> needs,
                           int keepFree, BiPredicate<ItemStack, ItemStack> same) {
        int moved = 0;
        for (final Need need : needs) {
            // Amounts already in the target count toward the need; nothing moves when lack is zero
            // or below.
            int lack = need.amount() - count(bag, need.like(), same);
            for (int i = 0; i < store.getSlots() && lack > 0; i++) {
                final ItemStack s = store.getStackInSlot(i);
                if (!s.isEmpty() && same.test(need.like(), s)) {
                    final ItemStack out = store.extractItem(i, Math.min(lack, s.getCount()), true);
                    if (!out.isEmpty()) {
                        // What actually fits decides the slot budget - an item
                        // already on board stacks for free.
                        final ItemStack rest = ItemHandlerHelper.insertItemStacked(bag, out, true);
                        final int fits = out.getCount() - rest.getCount();
                        if (fits > 0) {
                            // A new slot is assumed when the target holds none of this item yet,
                            // or when part of the stack would not fit into existing stacks.
                            final boolean newSlot = count(bag, need.like(), same) == 0
                                    || rest.getCount() > 0;
                            if (newSlot && freeSlots(bag) <= keepFree) {
                                // Returns at once and leaves later slots and later needs
                                // untouched, so the order of needs decides what gets loaded when
                                // space runs short.
                                return moved;
                            }
                            // Whatever does not fit into the bag goes back to the store.
                            final ItemStack taken = store.extractItem(i, fits, false);
                            // The real insert can differ from the simulation, so leftovers go back
                            // into the store and only what landed counts as moved.
                            final ItemStack left = ItemHandlerHelper.insertItemStacked(bag, taken, false);
                            if (!left.isEmpty()) {
                                ItemHandlerHelper.insertItemStacked(store, left, false);
                            }
                            final int n = taken.getCount() - left.getCount();
                            moved += n;
                            lack -= n;
                        }
                    }
                }
            }
        }
        return moved;
    }
}
