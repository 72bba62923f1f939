package net.minecraft.core;

// Stand-in for Minecraft's GlobalPos: only what the mod calls.
public class GlobalPos {
}
