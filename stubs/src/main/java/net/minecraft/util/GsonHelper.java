package net.minecraft.util;

// Stand-in for Minecraft's GsonHelper: only what the mod calls.
public class GsonHelper {
}
