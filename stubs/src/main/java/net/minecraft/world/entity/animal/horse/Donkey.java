package net.minecraft.world.entity.animal.horse;

// Stand-in for Minecraft's Donkey: only what the mod calls.
public class Donkey {
}
