package net.minecraft.world.level.block.state.properties;

// Stand-in for Minecraft's SlabType: block-state enum values.
public enum SlabType {
    TOP, BOTTOM, DOUBLE
}
