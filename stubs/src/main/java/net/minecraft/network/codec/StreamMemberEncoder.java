package net.minecraft.network.codec;

// Stand-in for Minecraft's StreamMemberEncoder: a value that writes itself to a buffer.
@FunctionalInterface
public interface StreamMemberEncoder<O, T> {
    void encode(T value, O buf);
}
