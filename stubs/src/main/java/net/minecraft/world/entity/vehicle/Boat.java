package net.minecraft.world.entity.vehicle;

// Stand-in for Minecraft's Boat: only what the mod calls.
public class Boat {
}
