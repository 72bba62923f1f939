package net.minecraft.world.level.block;

// Stand-in for Minecraft's FaceAttachedHorizontalDirectionalBlock: only what the mod calls.
public class FaceAttachedHorizontalDirectionalBlock {
}
