package net.minecraft.nbt;

// Stand-in for Minecraft's NbtIo: only what the mod calls.
public class NbtIo {
}
