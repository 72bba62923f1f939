package net.minecraft.server.level;

// Stand-in for Minecraft's ServerPlayer: only what the mod calls.
public class ServerPlayer {
}
