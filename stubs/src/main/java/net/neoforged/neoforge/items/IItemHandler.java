package net.neoforged.neoforge.items;

import net.minecraft.world.item.ItemStack;

// Stand-in for NeoForge's IItemHandler: slot-based inventory access. insertItem returns the remainder,
// extractItem returns what was (or would be) taken; with simulate nothing changes. Returned stacks are
// never to be modified by callers' reference to the inventory's own stacks.
public interface IItemHandler {
    int getSlots();

    ItemStack getStackInSlot(int slot);

    ItemStack insertItem(int slot, ItemStack stack, boolean simulate);

    ItemStack extractItem(int slot, int amount, boolean simulate);

    int getSlotLimit(int slot);

    boolean isItemValid(int slot, ItemStack stack);
}
