package net.minecraft.world.entity.animal;

// Stand-in for Minecraft's Bee: only what the mod calls.
public class Bee {
}
