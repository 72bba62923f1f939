package com.minecolonies.api.util;

import com.minecolonies.api.colony.buildings.IBuilding;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandler;

import java.util.function.Predicate;

// Stand-in for MineColonies's InventoryUtils: counting and moving items over item handlers.
public final class InventoryUtils {
    private InventoryUtils() {
    }

    /** Sum of the counts of the matching stacks (0 for a null handler). */
    public static int getItemCountInItemHandler(IItemHandler handler, Predicate<ItemStack> matcher) {
        if (handler == null) {
            return 0;
        }
        int count = 0;
        for (int i = 0; i < handler.getSlots(); i++) {
            ItemStack s = handler.getStackInSlot(i);
            if (!s.isEmpty() && matcher.test(s)) {
                count += s.getCount();
            }
        }
        return count;
    }

    /** Number of empty slots. */
    public static int openSlotCount(IItemHandler handler) {
        if (handler == null) {
            return 0;
        }
        int open = 0;
        for (int i = 0; i < handler.getSlots(); i++) {
            if (handler.getStackInSlot(i).isEmpty()) {
                open++;
            }
        }
        return open;
    }

    /** Inserts the stack, first onto matching stacks and then into empty slots; returns what did not fit. */
    public static ItemStack transferItemStackIntoNextBestSlotInItemHandlerWithResult(ItemStack stack, IItemHandler handler) {
        if (stack == null || stack.isEmpty()) {
            return ItemStack.EMPTY;
        }
        if (handler == null) {
            return stack;
        }
        ItemStack rest = stack.copy();
        for (int i = 0; i < handler.getSlots() && !rest.isEmpty(); i++) {
            ItemStack in = handler.getStackInSlot(i);
            if (!in.isEmpty() && ItemStack.isSameItemSameComponents(in, rest)) {
                rest = handler.insertItem(i, rest, false);
            }
        }
        for (int i = 0; i < handler.getSlots() && !rest.isEmpty(); i++) {
            if (handler.getStackInSlot(i).isEmpty()) {
                rest = handler.insertItem(i, rest, false);
            }
        }
        return rest;
    }

    /** Inserts the stack as above; true when all of it fitted. */
    public static boolean transferItemStackIntoNextBestSlotInItemHandler(ItemStack stack, IItemHandler handler) {
        return transferItemStackIntoNextBestSlotInItemHandlerWithResult(stack, handler).isEmpty();
    }

    /** Moves up to amount matching items from one handler to the other; true when anything moved. */
    public static boolean transferItemStackIntoNextFreeSlotFromItemHandler(IItemHandler from, Predicate<ItemStack> matcher, int amount, IItemHandler to) {
        if (from == null || to == null || amount <= 0) {
            return false;
        }
        int left = amount;
        boolean moved = false;
        for (int i = 0; i < from.getSlots() && left > 0; i++) {
            ItemStack in = from.getStackInSlot(i);
            if (in.isEmpty() || !matcher.test(in)) {
                continue;
            }
            ItemStack offered = from.extractItem(i, Math.min(left, in.getCount()), true);
            if (offered.isEmpty()) {
                continue;
            }
            ItemStack rest = transferItemStackIntoNextBestSlotInItemHandlerWithResult(offered, to);
            int fitted = offered.getCount() - rest.getCount();
            if (fitted <= 0) {
                break;
            }
            from.extractItem(i, fitted, false);
            left -= fitted;
            moved = true;
        }
        return moved;
    }

    /** The building's matching item count, capped at amount (the amount when it has enough, else what it has). */
    public static int hasBuildingEnoughElseCount(IBuilding building, Predicate<ItemStack> matcher, int amount) {
        int count = getItemCountInItemHandler(building == null ? null : building.getItemHandlerCap(), matcher);
        return Math.min(count, amount);
    }
}
