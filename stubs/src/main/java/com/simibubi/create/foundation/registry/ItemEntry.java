package com.simibubi.create.foundation.registry;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

// Stand-in for the registered-item holder behind Create's AllItems entries.
public final class ItemEntry<T extends Item> {
    private final ResourceLocation id;
    private final T item;

    public ItemEntry(ResourceLocation id, T item) {
        this.id = id;
        this.item = item;
    }

    public ResourceLocation getId() {
        return id;
    }

    /**
     * Returns the item given at construction, whereas Registrate's entry resolves it from the
     * registry.
     */
    public T get() {
        return item;
    }

    public ItemStack asStack() {
        return new ItemStack(item);
    }

    public ItemStack asStack(int count) {
        return new ItemStack(item, count);
    }

    public boolean isIn(ItemStack stack) {
        return stack.is(item);
    }
}
