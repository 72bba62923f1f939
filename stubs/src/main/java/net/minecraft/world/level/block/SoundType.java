package net.minecraft.world.level.block;

// Stand-in for Minecraft's SoundType: only what the mod calls.
public class SoundType {
}
