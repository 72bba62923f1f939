package net.minecraft.tags;

// Stand-in for Minecraft's ItemTags: only what the mod calls.
public class ItemTags {
}
