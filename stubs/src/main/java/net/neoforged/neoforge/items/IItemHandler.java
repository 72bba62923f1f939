package net.neoforged.neoforge.items;

// Stand-in for NeoForge's IItemHandler: only what the mod calls.
public class IItemHandler {
}
