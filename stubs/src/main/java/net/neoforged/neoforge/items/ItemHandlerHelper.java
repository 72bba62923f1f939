package net.neoforged.neoforge.items;

// Stand-in for NeoForge's ItemHandlerHelper: only what the mod calls.
public class ItemHandlerHelper {
}
