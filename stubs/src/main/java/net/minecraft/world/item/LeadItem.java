package net.minecraft.world.item;

// Stand-in for Minecraft's LeadItem: only what the mod calls.
public class LeadItem {
}
