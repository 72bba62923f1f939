package net.minecraft.world.item;

// Stand-in for Minecraft's BoatItem: only what the mod calls.
public class BoatItem {
}
