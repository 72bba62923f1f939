package net.neoforged.neoforge.items.wrapper;

// Stand-in for NeoForge's RangedWrapper: only what the mod calls.
public class RangedWrapper {
}
