package com.minecolonies.core.colony.buildings.utils;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;

// Stand-in for MineColonies's BuildingBuilderResource: one needed resource, with how many are needed and available.
public class BuildingBuilderResource {
    private final ItemStack stack;
    private int amount;
    private int available;

    public BuildingBuilderResource(final ItemStack stack, final int amount) {
        this.stack = stack.copyWithCount(1);
        this.amount = amount;
    }

    /** The identifier resources are keyed by: the item id plus its components. */
    public static String keyOf(final ItemStack stack) {
        return BuiltInRegistries.ITEM.getKey(stack.getItem()) + ":" + stack.getComponentsPatch().hashCode();
    }

    public String getKey() {
        return keyOf(stack);
    }

    public ItemStack getItemStack() {
        return stack;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(final int amount) {
        this.amount = amount;
    }

    public void addToAmount(final int amount) {
        this.amount += amount;
    }

    public int getAvailable() {
        return available;
    }

    public void setAvailable(final int available) {
        this.available = available;
    }

    public void addAvailable(final int amount) {
        this.available += amount;
    }

    public int getMissing() {
        return Math.max(0, amount - available);
    }
}
