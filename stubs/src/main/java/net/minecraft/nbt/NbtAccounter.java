package net.minecraft.nbt;

// Stand-in for Minecraft's NbtAccounter: only what the mod calls.
public class NbtAccounter {
}
