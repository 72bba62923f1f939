package org.violetmoon.quark.base.handler;

import java.util.Comparator;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;

// Stand-in for Quark's SortingHandler: merges and sorts lists of stacks in place.
public final class SortingHandler {
    private SortingHandler() {
    }

    /** Tops up earlier stacks from later equal ones (up to the max stack size); emptied stacks are removed. */
    public static void mergeStacks(List<ItemStack> list) {
        for (int i = 0; i < list.size(); i++) {
            ItemStack target = list.get(i);
            if (target.isEmpty()) continue;
            for (int j = i + 1; j < list.size() && target.getCount() < target.getMaxStackSize(); j++) {
                ItemStack source = list.get(j);
                if (source.isEmpty() || !ItemStack.isSameItemSameComponents(target, source)) continue;
                int moved = Math.min(source.getCount(), target.getMaxStackSize() - target.getCount());
                target.grow(moved);
                source.shrink(moved);
            }
        }
        list.removeIf(ItemStack::isEmpty);
    }

    /** Orders by item id, then larger stacks first. */
    public static void sortStackList(List<ItemStack> list) {
        list.sort(Comparator.<ItemStack, String>comparing(s -> String.valueOf(BuiltInRegistries.ITEM.getKey(s.getItem())))
                .thenComparing(Comparator.comparingInt(ItemStack::getCount).reversed()));
    }
}
