package net.neoforged.fml.config;

// Stand-in for NeoForge's ModConfig: only what the mod calls.
public class ModConfig {
}
