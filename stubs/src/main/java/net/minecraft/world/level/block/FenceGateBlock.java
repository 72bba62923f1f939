package net.minecraft.world.level.block;

// Stand-in for Minecraft's FenceGateBlock: only what the mod calls.
public class FenceGateBlock {
}
