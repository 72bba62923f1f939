package net.minecraft.world.entity.animal;

// Stand-in for Minecraft's Animal: only what the mod calls.
public class Animal {
}
