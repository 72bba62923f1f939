package net.neoforged.neoforge.network.event;

// Stand-in for NeoForge's RegisterPayloadHandlersEvent: only what the mod calls.
public class RegisterPayloadHandlersEvent {
}
