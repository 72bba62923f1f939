package net.minecraft.network.codec;

// Stand-in for Minecraft's StreamCodec: only what the mod calls.
public class StreamCodec<T, U> {
}
