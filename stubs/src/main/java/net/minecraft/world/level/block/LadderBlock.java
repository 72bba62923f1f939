package net.minecraft.world.level.block;

// Stand-in for Minecraft's LadderBlock: only what the mod calls.
public class LadderBlock {
}
