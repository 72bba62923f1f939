package net.minecraft.world.level.block.state;

// Stand-in for Minecraft's BlockBehaviour: only what the mod calls.
public class BlockBehaviour {
}
