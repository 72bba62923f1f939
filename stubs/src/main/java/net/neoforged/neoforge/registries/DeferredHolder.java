package net.neoforged.neoforge.registries;

// Stand-in for NeoForge's DeferredHolder: only what the mod calls.
public class DeferredHolder<T, U> {
}
