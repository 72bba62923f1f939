package net.minecraft.world.level.block;

// Stand-in for Minecraft's TrapDoorBlock: only what the mod calls.
public class TrapDoorBlock {
}
