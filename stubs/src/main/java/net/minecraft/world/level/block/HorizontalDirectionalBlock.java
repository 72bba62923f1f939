package net.minecraft.world.level.block;

// Stand-in for Minecraft's HorizontalDirectionalBlock: only what the mod calls.
public class HorizontalDirectionalBlock {
}
