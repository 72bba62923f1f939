package com.minecolonies.api.colony.requestsystem.requestable;

import net.minecraft.world.item.ItemStack;

// Stand-in for MineColonies's deliverable base: count, minimum count and the delivered result.
public abstract class AbstractDeliverable implements IDeliverable {
    protected final int count;
    protected final int minCount;
    private ItemStack result = ItemStack.EMPTY;

    protected AbstractDeliverable(int count, int minCount) {
        this.count = count;
        this.minCount = Math.max(0, Math.min(minCount, count));
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public int getMinimumCount() {
        return minCount;
    }

    @Override
    public ItemStack getResult() {
        return result;
    }

    @Override
    public void setResult(ItemStack result) {
        this.result = result == null ? ItemStack.EMPTY : result;
    }
}
