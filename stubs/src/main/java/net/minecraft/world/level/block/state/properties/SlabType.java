package net.minecraft.world.level.block.state.properties;

// Stand-in for Minecraft's SlabType: only what the mod calls.
public class SlabType {
}
