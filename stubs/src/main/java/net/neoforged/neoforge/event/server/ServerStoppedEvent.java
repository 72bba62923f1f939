package net.neoforged.neoforge.event.server;

// Stand-in for NeoForge's ServerStoppedEvent: only what the mod calls.
public class ServerStoppedEvent {
}
