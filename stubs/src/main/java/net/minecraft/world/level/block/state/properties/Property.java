package net.minecraft.world.level.block.state.properties;

// Stand-in for Minecraft's Property: only what the mod calls.
public class Property<T> {
}
