package net.minecraft.world.level.pathfinder;

// Stand-in for Minecraft's Path: only what the mod calls.
public class Path {
}
