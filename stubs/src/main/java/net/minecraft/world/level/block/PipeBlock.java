package net.minecraft.world.level.block;

// Stand-in for Minecraft's PipeBlock: only what the mod calls.
public class PipeBlock {
}
