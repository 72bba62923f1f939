package net.minecraft.world.level.material;

// Stand-in for Minecraft's MapColor: only what the mod calls.
public class MapColor {
}
