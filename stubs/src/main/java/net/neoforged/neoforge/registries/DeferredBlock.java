package net.neoforged.neoforge.registries;

// Stand-in for NeoForge's DeferredBlock: only what the mod calls.
public class DeferredBlock<T> {
}
