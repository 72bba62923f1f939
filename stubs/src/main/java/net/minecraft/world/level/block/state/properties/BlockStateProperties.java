package net.minecraft.world.level.block.state.properties;

// Stand-in for Minecraft's BlockStateProperties: only what the mod calls.
public class BlockStateProperties {
}
