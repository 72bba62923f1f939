package net.neoforged.neoforge.items.wrapper;

// Stand-in for NeoForge's InvWrapper: only what the mod calls.
public class InvWrapper {
}
