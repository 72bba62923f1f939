package net.minecraft.network.codec;

import io.netty.buffer.ByteBuf;
import net.minecraft.network.Utf8String;
import net.minecraft.network.VarInt;

// Stand-in for Minecraft's ByteBufCodecs: codecs of plain values on any ByteBuf.
public final class ByteBufCodecs {
    public static final StreamCodec<ByteBuf, Boolean> BOOL = StreamCodec.of(ByteBuf::writeBoolean, ByteBuf::readBoolean);
    public static final StreamCodec<ByteBuf, Integer> INT = StreamCodec.of(ByteBuf::writeInt, ByteBuf::readInt);
    public static final StreamCodec<ByteBuf, Integer> VAR_INT = StreamCodec.of(VarInt::write, VarInt::read);
    public static final StreamCodec<ByteBuf, String> STRING_UTF8 = StreamCodec.of(
            (buf, s) -> Utf8String.write(buf, s, Short.MAX_VALUE), buf -> Utf8String.read(buf, Short.MAX_VALUE));

    private ByteBufCodecs() {
    }
}
