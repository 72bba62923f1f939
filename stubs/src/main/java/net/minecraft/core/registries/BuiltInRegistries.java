package net.minecraft.core.registries;

// Stand-in for Minecraft's BuiltInRegistries: only what the mod calls.
public class BuiltInRegistries {
}
