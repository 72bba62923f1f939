package net.neoforged.fml;

// Stand-in for NeoForge's ModContainer: only what the mod calls.
public class ModContainer {
}
