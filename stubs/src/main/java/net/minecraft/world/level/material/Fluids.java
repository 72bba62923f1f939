package net.minecraft.world.level.material;

// Stand-in for Minecraft's Fluids: only what the mod calls.
public class Fluids {
}
