package net.minecraft.world.damagesource;

// Stand-in for Minecraft's DamageTypes: only what the mod calls.
public class DamageTypes {
}
