package net.minecraft.world.level.block.state;

// Stand-in for Minecraft's StateDefinition: only what the mod calls.
public class StateDefinition {
}
