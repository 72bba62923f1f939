package net.neoforged.neoforge.event.tick;

// Stand-in for NeoForge's EntityTickEvent: only what the mod calls.
public class EntityTickEvent {
}
