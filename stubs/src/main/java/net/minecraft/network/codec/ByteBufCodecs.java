package net.minecraft.network.codec;

// Stand-in for Minecraft's ByteBufCodecs: only what the mod calls.
public class ByteBufCodecs {
}
