package net.minecraft.world;

// Stand-in for Minecraft's SimpleContainer: only what the mod calls.
public class SimpleContainer {
}
