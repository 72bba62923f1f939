package org.violetmoon.quark.base.handler;

import java.util.Comparator;
import java.util.List;

import java.util.ArrayList;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

// Stand-in for Quark's SortingHandler: merges and sorts lists of stacks in place.
public final class SortingHandler {
    /** The hotbar slots, which a sort leaves alone. */
    private static final int HOTBAR = 9;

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

    /**
     * The server side of the sort button: sorts the player's main inventory when asked to, and
     * leaves containers Quark knows nothing of as they are.
     */
    public static void sortInventory(Player player, boolean forcePlayer) {
        if (!forcePlayer) return;
        Inventory inv = player.getInventory();
        List<ItemStack> stacks = new ArrayList<>();
        for (int i = HOTBAR; i < inv.items.size(); i++) stacks.add(inv.items.get(i).copy());
        mergeStacks(stacks);
        sortStackList(stacks);
        for (int i = HOTBAR; i < inv.items.size(); i++) {
            int k = i - HOTBAR;
            inv.items.set(i, k < stacks.size() ? stacks.get(k) : ItemStack.EMPTY);
        }
    }
}
