package net.minecraft.world.level.block;

// Stand-in for Minecraft's DoorBlock: only what the mod calls.
public class DoorBlock {
}
