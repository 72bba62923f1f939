package net.neoforged.neoforge.registries;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

// Stand-in for NeoForge's DeferredItem: a DeferredHolder for an item.
public class DeferredItem<T extends Item> extends DeferredHolder<Item, T> {
    /**
     * Takes the bare id, where NeoForge's constructor takes a ResourceKey.
     */
    protected DeferredItem(ResourceLocation id) {
        super(Registries.ITEM, id);
    }

    public static <T extends Item> DeferredItem<T> createItem(ResourceLocation id) {
        return new DeferredItem<>(id);
    }
}
