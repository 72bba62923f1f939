package net.minecraft.world.level.block;

// Stand-in for Minecraft's BeehiveBlock: only what the mod calls.
public class BeehiveBlock {
}
