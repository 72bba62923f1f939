package net.minecraft.world.level.block.state.properties;

// Stand-in for Minecraft's AttachFace: block-state enum values.
public enum AttachFace {
    FLOOR, WALL, CEILING
}
