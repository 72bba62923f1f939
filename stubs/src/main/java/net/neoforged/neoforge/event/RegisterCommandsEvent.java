package net.neoforged.neoforge.event;

// Stand-in for NeoForge's RegisterCommandsEvent: only what the mod calls.
public class RegisterCommandsEvent {
}
