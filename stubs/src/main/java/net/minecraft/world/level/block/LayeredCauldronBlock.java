package net.minecraft.world.level.block;

// Stand-in for Minecraft's LayeredCauldronBlock: only what the mod calls.
public class LayeredCauldronBlock {
}
