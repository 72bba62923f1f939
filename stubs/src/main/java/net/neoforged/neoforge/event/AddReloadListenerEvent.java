package net.neoforged.neoforge.event;

// Stand-in for NeoForge's AddReloadListenerEvent: only what the mod calls.
public class AddReloadListenerEvent {
}
