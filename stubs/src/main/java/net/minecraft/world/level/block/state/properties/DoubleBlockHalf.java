package net.minecraft.world.level.block.state.properties;

// Stand-in for Minecraft's DoubleBlockHalf: block-state enum values.
public enum DoubleBlockHalf {
    UPPER, LOWER
}
