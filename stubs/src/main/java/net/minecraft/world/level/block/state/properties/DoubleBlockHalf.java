package net.minecraft.world.level.block.state.properties;

// Stand-in for Minecraft's DoubleBlockHalf: only what the mod calls.
public class DoubleBlockHalf {
}
