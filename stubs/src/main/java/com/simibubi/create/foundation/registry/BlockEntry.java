package com.simibubi.create.foundation.registry;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

// Stand-in for the registered-block holder behind Create's AllBlocks entries.
public final class BlockEntry<T extends Block> {
    private final ResourceLocation id;
    private final T block;
    private final Item item;

    public BlockEntry(ResourceLocation id, T block, Item item) {
        this.id = id;
        this.block = block;
        this.item = item;
    }

    public ResourceLocation getId() {
        return id;
    }

    public T get() {
        return block;
    }

    public BlockState getDefaultState() {
        return block.defaultBlockState();
    }

    /** Whether the state is of this block. */
    public boolean has(BlockState state) {
        return state != null && state.getBlock() == block;
    }

    /** The block's item (air for blocks without one). */
    public Item asItem() {
        return block.asItem();
    }

    public ItemStack asStack() {
        return new ItemStack(asItem());
    }

    public ItemStack asStack(int count) {
        return new ItemStack(asItem(), count);
    }

    /** Whether this block has an item of its own. */
    public boolean hasItem() {
        return item != null;
    }
}
