package net.neoforged.neoforge.registries;

// Stand-in for NeoForge's DeferredItem: only what the mod calls.
public class DeferredItem<T> {
}
