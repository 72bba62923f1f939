package com.minecolonies.api.util;

import net.minecraft.world.item.ItemStack;

// Stand-in for MineColonies's ItemStackUtils: item stack comparisons.
public final class ItemStackUtils {
    private ItemStackUtils() {
    }

    public static boolean isEmpty(ItemStack stack) {
        return stack == null || stack.isEmpty();
    }

    /** Same item (and, with matchNBT, same components); counts are ignored; empty stacks never match. */
    public static boolean compareItemStacksIgnoreStackSize(ItemStack a, ItemStack b, boolean matchDamage, boolean matchNBT) {
        if (isEmpty(a) || isEmpty(b)) {
            return false;
        }
        return matchNBT ? ItemStack.isSameItemSameComponents(a, b) : ItemStack.isSameItem(a, b);
    }

    public static boolean compareItemStacksIgnoreStackSize(ItemStack a, ItemStack b) {
        return compareItemStacksIgnoreStackSize(a, b, true, true);
    }
}
