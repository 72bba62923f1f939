package net.minecraft.util.profiling;

// Stand-in for Minecraft's ProfilerFiller: only what the mod calls.
public class ProfilerFiller {
}
