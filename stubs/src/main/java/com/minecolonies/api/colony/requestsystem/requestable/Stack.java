package com.minecolonies.api.colony.requestsystem.requestable;

import com.minecolonies.api.util.ItemStackUtils;
import net.minecraft.world.item.ItemStack;

// Stand-in for MineColonies's Stack: a request for an item stack (same item and components).
public class Stack extends AbstractDeliverable {
    private final ItemStack stack;

    public Stack(ItemStack stack) {
        this(stack, stack.getCount(), stack.getCount());
    }

    public Stack(ItemStack stack, int count, int minCount) {
        super(count, minCount);
        this.stack = stack.copyWithCount(1);
    }

    public ItemStack getStack() {
        return stack;
    }

    @Override
    public boolean matches(ItemStack other) {
        // Both match flags are fixed to true here; the public Stack takes them from its
        // constructor.
        return ItemStackUtils.compareItemStacksIgnoreStackSize(stack, other, true, true);
    }

    @Override
    public Stack copyWithCount(int newCount) {
        return new Stack(stack, newCount, Math.min(minCount, newCount));
    }

    @Override
    public String toString() {
        return "Stack{" + stack + " x" + count + " (min " + minCount + ")}";
    }
}
