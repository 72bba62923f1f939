package net.minecraft.world.item;

// Stand-in for Minecraft's BlockItem: only what the mod calls.
public class BlockItem {
}
