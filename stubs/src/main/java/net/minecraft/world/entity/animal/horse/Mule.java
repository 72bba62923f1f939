package net.minecraft.world.entity.animal.horse;

// Stand-in for Minecraft's Mule: only what the mod calls.
public class Mule {
}
