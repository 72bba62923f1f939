package net.neoforged.fml.common;

// Stand-in for NeoForge's Mod: only what the mod calls.
public @interface Mod {
}
