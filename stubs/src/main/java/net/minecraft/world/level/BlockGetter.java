package net.minecraft.world.level;

// Stand-in for Minecraft's BlockGetter: only what the mod calls.
public class BlockGetter {
}
