package net.minecraft.world.level;

// Stand-in for Minecraft's Level: only what the mod calls.
public class Level {
}
