package net.minecraft.core;

// Stand-in for Minecraft's Direction: only what the mod calls.
public class Direction {
    public static class Axis {
    }
}
