package net.minecraft.world.level.block;

// Stand-in for Minecraft's FenceBlock: only what the mod calls.
public class FenceBlock {
}
