package net.minecraft.tags;

// Stand-in for Minecraft's FluidTags: only what the mod calls.
public class FluidTags {
}
