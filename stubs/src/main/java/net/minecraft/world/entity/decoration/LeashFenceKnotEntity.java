package net.minecraft.world.entity.decoration;

// Stand-in for Minecraft's LeashFenceKnotEntity: only what the mod calls.
public class LeashFenceKnotEntity {
}
