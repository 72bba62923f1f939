package net.neoforged.neoforge.server;

// Stand-in for NeoForge's ServerLifecycleHooks: only what the mod calls.
public class ServerLifecycleHooks {
}
