package net.minecraft.world.level.block;

// Stand-in for Minecraft's RotatedPillarBlock: only what the mod calls.
public class RotatedPillarBlock {
}
