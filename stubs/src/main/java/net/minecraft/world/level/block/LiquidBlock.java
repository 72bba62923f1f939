package net.minecraft.world.level.block;

// Stand-in for Minecraft's LiquidBlock: only what the mod calls.
public class LiquidBlock {
}
