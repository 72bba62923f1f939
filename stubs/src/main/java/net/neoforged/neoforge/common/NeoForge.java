package net.neoforged.neoforge.common;

// Stand-in for NeoForge's NeoForge: only what the mod calls.
public class NeoForge {
}
