package net.neoforged.neoforge.items;

import net.minecraft.world.item.ItemStack;

// Stand-in for NeoForge's ItemHandlerHelper: inserting into any slot of a handler.
public class ItemHandlerHelper {
    private ItemHandlerHelper() {
    }

    /** Offers the stack to each slot in order; returns what did not fit. */
    public static ItemStack insertItem(IItemHandler dest, ItemStack stack, boolean simulate) {
        if (dest == null || stack.isEmpty()) {
            return stack;
        }
        for (int i = 0; i < dest.getSlots(); i++) {
            stack = dest.insertItem(i, stack, simulate);
            if (stack.isEmpty()) {
                return ItemStack.EMPTY;
            }
        }
        return stack;
    }

    /** Fills slots that already hold the same item first, then empty slots; returns what did not fit. */
    public static ItemStack insertItemStacked(IItemHandler inventory, ItemStack stack, boolean simulate) {
        if (inventory == null || stack.isEmpty()) {
            return stack;
        }
        if (stack.getMaxStackSize() <= 1) {
            return insertItem(inventory, stack, simulate);
        }
        int size = inventory.getSlots();
        for (int i = 0; i < size; i++) {
            ItemStack inSlot = inventory.getStackInSlot(i);
            if (canItemStacksStackRelaxed(inSlot, stack)) {
                stack = inventory.insertItem(i, stack, simulate);
                if (stack.isEmpty()) {
                    return ItemStack.EMPTY;
                }
            }
        }
        for (int i = 0; i < size; i++) {
            if (inventory.getStackInSlot(i).isEmpty()) {
                stack = inventory.insertItem(i, stack, simulate);
                if (stack.isEmpty()) {
                    return ItemStack.EMPTY;
                }
            }
        }
        return stack;
    }

    private static boolean canItemStacksStackRelaxed(ItemStack a, ItemStack b) {
        if (a.isEmpty() || b.isEmpty() || a.getMaxStackSize() <= 1) {
            return false;
        }
        return ItemStack.isSameItemSameComponents(a, b);
    }
}
