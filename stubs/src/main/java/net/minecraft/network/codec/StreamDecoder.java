package net.minecraft.network.codec;

// Stand-in for Minecraft's StreamDecoder: reads a value from a buffer.
@FunctionalInterface
public interface StreamDecoder<I, T> {
    T decode(I buf);
}
