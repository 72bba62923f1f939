package net.minecraft.nbt;

// Stand-in for Minecraft's Tag: only what the mod calls.
public class Tag {
}
