package net.minecraft.world;

// Stand-in for Minecraft's Containers: only what the mod calls.
public class Containers {
}
