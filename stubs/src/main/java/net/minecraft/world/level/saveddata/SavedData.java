package net.minecraft.world.level.saveddata;

// Stand-in for Minecraft's SavedData: only what the mod calls.
public class SavedData {
}
