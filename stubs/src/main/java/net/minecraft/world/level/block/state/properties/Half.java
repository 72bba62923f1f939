package net.minecraft.world.level.block.state.properties;

// Stand-in for Minecraft's Half: block-state enum values.
public enum Half {
    TOP, BOTTOM
}
