package com.minecolonies.api.colony.requestsystem.requestable;

import com.minecolonies.api.util.ItemStackUtils;
import net.minecraft.world.item.ItemStack;

import java.util.ArrayList;
import java.util.List;

// Stand-in for MineColonies's StackList: a request for any of several item stacks.
public class StackList extends AbstractDeliverable {
    private final List<ItemStack> stacks = new ArrayList<>();
    private final String description;

    public StackList(List<ItemStack> stacks, String description, int count, int minCount) {
        super(count, minCount);
        for (ItemStack s : stacks) {
            if (!s.isEmpty()) {
                this.stacks.add(s.copyWithCount(1));
            }
        }
        this.description = description;
    }

    public List<ItemStack> getStacks() {
        return stacks;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public boolean matches(ItemStack other) {
        for (ItemStack s : stacks) {
            if (ItemStackUtils.compareItemStacksIgnoreStackSize(s, other, true, true)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public StackList copyWithCount(int newCount) {
        return new StackList(stacks, description, newCount, Math.min(minCount, newCount));
    }
}
