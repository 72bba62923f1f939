package net.neoforged.neoforge.items;

// Stand-in for NeoForge's SlotItemHandler: only what the mod calls.
public class SlotItemHandler {
}
