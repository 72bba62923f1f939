package net.minecraft.sounds;

// Stand-in for Minecraft's SoundEvents: only what the mod calls.
public class SoundEvents {
}
