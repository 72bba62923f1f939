package net.minecraft.world.level.material;

// Stand-in for Minecraft's FluidState: only what the mod calls.
public class FluidState {
}
