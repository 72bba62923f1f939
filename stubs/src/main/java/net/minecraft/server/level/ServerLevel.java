package net.minecraft.server.level;

// Stand-in for Minecraft's ServerLevel: only what the mod calls.
public class ServerLevel {
}
