package net.neoforged.neoforge.event.server;

// Stand-in for NeoForge's ServerStartedEvent: only what the mod calls.
public class ServerStartedEvent {
}
