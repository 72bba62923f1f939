package net.minecraft.world.phys.shapes;

// Stand-in for Minecraft's VoxelShape: only what the mod calls.
public class VoxelShape {
}
