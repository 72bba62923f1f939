/*
 * Compacts rack slots with a merge-and-sort step that the caller supplies and that works on copies
 * of the stacks. It writes back only when the step kept every item and the result fits in the
 * slots.
 */
package com.albevo.compat;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * Compacts and sorts the items stored in a set of rack slots. The caller supplies the in-place
 * merge-and-sort step; this class copies the stacks, checks that nothing was lost, then puts them
 * back compacted.
 */
public final class RackSort {

    private RackSort() {
    }

    /**
     * Copies the non-empty stacks of {@code slots}, then hands them to {@code mergeAndSort} to
     * merge compatible stacks and order them.
     *
     * <p>The stacks are written back into the slots in order, so the first slots are filled and the
     * rest end up empty.
     *
     * @return false, having written nothing, unless every item would survive the operation.
     */
    public static boolean rearrange(List<Slot> slots, Consumer<List<ItemStack>> mergeAndSort) {
        List<ItemStack> stacks = new ArrayList<>();
        for (Slot s : slots) {
            if (!s.getItem().isEmpty()) {
                // The copies let the consumer change counts freely; no slot changes until both
                // checks pass.
                stacks.add(s.getItem().copy());
            }
        }
        int before = stacks.stream().mapToInt(ItemStack::getCount).sum();

        mergeAndSort.accept(stacks);
        stacks.removeIf(ItemStack::isEmpty);
        int after = stacks.stream().mapToInt(ItemStack::getCount).sum();
        // Covers both failure cases: more stacks than slots, or a changed item total. Example:
        // three slots holding 40, 40 and 10 of one item merge into 64 and 26. That gives 2 stacks
        // and 90 items, so it passes.
        if (stacks.size() > slots.size() || after != before) {
            return false; // lossy or overflowing — write nothing
        }

        // Every slot is written, so slots past the last stack become EMPTY and the items end up
        // packed at the front.
        for (int i = 0; i < slots.size(); i++) {
            slots.get(i).set(i < stacks.size() ? stacks.get(i) : ItemStack.EMPTY);
        }

        return true;
    }
}
