package net.neoforged.neoforge.event.tick;

// Stand-in for NeoForge's ServerTickEvent: only what the mod calls.
public class ServerTickEvent {
}
