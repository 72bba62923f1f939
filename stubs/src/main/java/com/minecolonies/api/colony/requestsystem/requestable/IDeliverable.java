package com.minecolonies.api.colony.requestsystem.requestable;

import net.minecraft.world.item.ItemStack;

// Stand-in for MineColonies's IDeliverable: a requestable satisfied by delivering matching items.
public interface IDeliverable extends IRequestable {
    boolean matches(ItemStack stack);

    int getCount();

    int getMinimumCount();

    IDeliverable copyWithCount(int newCount);

    ItemStack getResult();

    void setResult(ItemStack result);
}
