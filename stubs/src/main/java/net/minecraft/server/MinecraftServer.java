package net.minecraft.server;

// Stand-in for Minecraft's MinecraftServer: only what the mod calls.
public class MinecraftServer {
}
