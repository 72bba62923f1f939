package net.minecraft.world.entity.player;

// Stand-in for Minecraft's Player: only what the mod calls.
public class Player {
}
