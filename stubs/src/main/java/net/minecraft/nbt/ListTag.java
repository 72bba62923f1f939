package net.minecraft.nbt;

// Stand-in for Minecraft's ListTag: only what the mod calls.
public class ListTag {
}
