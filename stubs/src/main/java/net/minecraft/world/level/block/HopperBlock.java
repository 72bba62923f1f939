package net.minecraft.world.level.block;

// Stand-in for Minecraft's HopperBlock: only what the mod calls.
public class HopperBlock {
}
