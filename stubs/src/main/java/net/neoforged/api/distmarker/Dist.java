package net.neoforged.api.distmarker;

// Stand-in for NeoForge's Dist: only what the mod calls.
public class Dist {
}
