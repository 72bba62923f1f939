package net.minecraft.server.packs.resources;

// Stand-in for Minecraft's SimpleJsonResourceReloadListener: only what the mod calls.
public class SimpleJsonResourceReloadListener {
}
