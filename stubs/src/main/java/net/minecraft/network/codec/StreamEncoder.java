package net.minecraft.network.codec;

// Stand-in for Minecraft's StreamEncoder: writes a value to a buffer.
@FunctionalInterface
public interface StreamEncoder<O, T> {
    void encode(O buf, T value);
}
