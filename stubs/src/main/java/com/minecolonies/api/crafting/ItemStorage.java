package com.minecolonies.api.crafting;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

// Stand-in for MineColonies's ItemStorage: an item kind (item + components, count ignored) with an amount.
public class ItemStorage {
    private final ItemStack stack;
    private int amount;

    public ItemStorage(ItemStack stack) {
        this(stack, stack.getCount());
    }

    public ItemStorage(ItemStack stack, int amount) {
        this.stack = stack.copyWithCount(1);
        this.amount = amount;
    }

    public ItemStack getItemStack() {
        return stack;
    }

    public Item getItem() {
        return stack.getItem();
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    @Override
    public boolean equals(Object o) {
        // This always compares both item and components, unlike MineColonies' ItemStorage, which
        // can ignore damage or components.
        return o instanceof ItemStorage s && ItemStack.isSameItemSameComponents(stack, s.stack);
    }

    @Override
    public int hashCode() {
        return stack.getItem().hashCode();
    }

    @Override
    public String toString() {
        return "ItemStorage{" + stack.getItem() + " x" + amount + "}";
    }
}
