package net.minecraft.world.level.block;

// Stand-in for Minecraft's ButtonBlock: only what the mod calls.
public class ButtonBlock {
}
