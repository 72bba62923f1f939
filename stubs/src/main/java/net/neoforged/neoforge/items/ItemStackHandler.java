package net.neoforged.neoforge.items;

// Stand-in for NeoForge's ItemStackHandler: only what the mod calls.
public class ItemStackHandler {
}
