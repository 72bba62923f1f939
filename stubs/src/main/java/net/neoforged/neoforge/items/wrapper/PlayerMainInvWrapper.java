package net.neoforged.neoforge.items.wrapper;

// Stand-in for NeoForge's PlayerMainInvWrapper: only what the mod calls.
public class PlayerMainInvWrapper {
}
