package net.minecraft.world.phys;

// Stand-in for Minecraft's Vec3: only what the mod calls.
public class Vec3 {
}
