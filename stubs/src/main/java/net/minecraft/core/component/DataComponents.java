package net.minecraft.core.component;

// Stand-in for Minecraft's DataComponents: only what the mod calls.
public class DataComponents {
}
