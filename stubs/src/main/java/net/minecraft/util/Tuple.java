package net.minecraft.util;

// Stand-in for Minecraft's Tuple: only what the mod calls.
public class Tuple<T, U> {
}
