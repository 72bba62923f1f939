package net.minecraft.world.level.pathfinder;

// Stand-in for Minecraft's Node: only what the mod calls.
public class Node {
}
