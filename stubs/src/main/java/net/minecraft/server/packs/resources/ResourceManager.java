package net.minecraft.server.packs.resources;

// Stand-in for Minecraft's ResourceManager: only what the mod calls.
public class ResourceManager {
}
