package net.neoforged.neoforge.registries;

// Stand-in for NeoForge's DeferredRegister: only what the mod calls.
public class DeferredRegister<T> {
}
