package net.minecraft.world.level.block.state.properties;

// Stand-in for Minecraft's AttachFace: only what the mod calls.
public class AttachFace {
}
