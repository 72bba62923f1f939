package net.minecraft.client.player;

// Stand-in for Minecraft's LocalPlayer: only what the mod calls.
public class LocalPlayer {
}
