package net.minecraft.world.item;

// Stand-in for Minecraft's Item: only what the mod calls.
public class Item {
}
