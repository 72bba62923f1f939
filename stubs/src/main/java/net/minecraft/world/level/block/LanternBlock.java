package net.minecraft.world.level.block;

// Stand-in for Minecraft's LanternBlock: only what the mod calls.
public class LanternBlock {
}
