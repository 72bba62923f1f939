package net.neoforged.neoforge.network.handling;

// Stand-in for NeoForge's IPayloadContext: only what the mod calls.
public class IPayloadContext {
}
