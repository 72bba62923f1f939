package net.minecraft.network;

import io.netty.buffer.ByteBuf;

// Stand-in for Minecraft's VarInt / VarLong: 7 bits per byte, high bit set while more bytes follow.
public final class VarInt {
    private VarInt() {
    }

    public static ByteBuf write(ByteBuf buf, int value) {
        while ((value & ~0x7F) != 0) {
            buf.writeByte(value & 0x7F | 0x80);
            value >>>= 7;
        }
        return buf.writeByte(value);
    }

    public static int read(ByteBuf buf) {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            // Throws before reading a sixth byte; Minecraft reads that byte first, then throws.
            if (shift >= 35) throw new RuntimeException("VarInt too big");
            byte b = buf.readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
    }

    public static ByteBuf writeLong(ByteBuf buf, long value) {
        while ((value & ~0x7FL) != 0L) {
            buf.writeByte((int) (value & 0x7FL) | 0x80);
            value >>>= 7;
        }
        return buf.writeByte((int) value);
    }

    public static long readLong(ByteBuf buf) {
        long value = 0L;
        for (int shift = 0; ; shift += 7) {
            // Likewise throws before an eleventh byte is read.
            if (shift >= 70) throw new RuntimeException("VarLong too big");
            byte b = buf.readByte();
            value |= (long) (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
    }
}
