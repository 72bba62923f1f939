package net.neoforged.neoforge.common;

// Stand-in for NeoForge's ModConfigSpec: only what the mod calls.
public class ModConfigSpec {
}
