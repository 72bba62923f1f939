package net.neoforged.neoforge.registries;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

// Stand-in for NeoForge's DeferredBlock: a DeferredHolder for a block.
public class DeferredBlock<T extends Block> extends DeferredHolder<Block, T> {
    /**
     * Takes the bare id, where NeoForge's constructor takes a ResourceKey.
     */
    protected DeferredBlock(ResourceLocation id) {
        super(Registries.BLOCK, id);
    }

    public static <T extends Block> DeferredBlock<T> createBlock(ResourceLocation id) {
        return new DeferredBlock<>(id);
    }
}
