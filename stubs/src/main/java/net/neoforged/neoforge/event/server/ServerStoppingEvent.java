package net.neoforged.neoforge.event.server;

// Stand-in for NeoForge's ServerStoppingEvent: only what the mod calls.
public class ServerStoppingEvent {
}
