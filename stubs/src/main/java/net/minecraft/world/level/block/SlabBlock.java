package net.minecraft.world.level.block;

// Stand-in for Minecraft's SlabBlock: only what the mod calls.
public class SlabBlock {
}
