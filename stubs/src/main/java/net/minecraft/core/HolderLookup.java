package net.minecraft.core;

// Stand-in for Minecraft's HolderLookup: only its Provider (the registries handed to (de)serialization) is used.
public interface HolderLookup<T> {
    interface Provider {
    }
}
