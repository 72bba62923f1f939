package net.minecraft.world.level.block.state.properties;

// Stand-in for Minecraft's BooleanProperty: only what the mod calls.
public class BooleanProperty {
}
