package com.ldtteam.blockui.controls;

// Stand-in for BlockUI's ItemIcon: a pane showing one item stack.

import com.ldtteam.blockui.Pane;

import net.minecraft.world.item.ItemStack;

public class ItemIcon extends Pane {
    private ItemStack item = ItemStack.EMPTY;

    public ItemStack getItem() {
        return item;
    }

    public void setItem(final ItemStack item) {
        this.item = item == null ? ItemStack.EMPTY : item;
    }
}
