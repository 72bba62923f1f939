package net.neoforged.neoforge.capabilities;

// Stand-in for NeoForge's Capabilities: only what the mod calls.
public class Capabilities {
}
