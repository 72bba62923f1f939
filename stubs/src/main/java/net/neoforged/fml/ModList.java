package net.neoforged.fml;

// Stand-in for NeoForge's ModList: only what the mod calls.
public class ModList {
}
