package net.minecraft.core;

// Stand-in for Minecraft's HolderLookup: only what the mod calls.
public class HolderLookup {
}
