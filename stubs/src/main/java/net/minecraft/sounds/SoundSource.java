package net.minecraft.sounds;

// Stand-in for Minecraft's SoundSource: only what the mod calls.
public class SoundSource {
}
