package net.neoforged.neoforge.event;

// Stand-in for NeoForge's BlockEntityTypeAddBlocksEvent: only what the mod calls.
public class BlockEntityTypeAddBlocksEvent {
}
