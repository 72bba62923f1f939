package net.minecraft.world.level.block;

// Stand-in for Minecraft's Block: only what the mod calls.
public class Block {
}
