package net.minecraft.nbt;

// Stand-in for Minecraft's CompoundTag: only what the mod calls.
public class CompoundTag {
}
