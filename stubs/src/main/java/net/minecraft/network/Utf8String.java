package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import java.nio.charset.StandardCharsets;

// Stand-in for Minecraft's Utf8String: a VarInt byte length then the UTF-8 bytes, with a character limit.
public final class Utf8String {
    private Utf8String() {
    }

    public static void write(ByteBuf buf, CharSequence s, int maxLength) {
        if (s.length() > maxLength) {
            throw new RuntimeException("String too big (was " + s.length() + " characters, max " + maxLength + ")");
        }
        byte[] bytes = s.toString().getBytes(StandardCharsets.UTF_8);
        VarInt.write(buf, bytes.length);
        buf.writeBytes(bytes);
    }

    public static String read(ByteBuf buf, int maxLength) {
        int n = VarInt.read(buf);
        // Minecraft throws DecoderException here, and also when fewer bytes are readable; this
        // stub throws RuntimeException.
        if (n < 0 || n > maxLength * 3) throw new RuntimeException("Bad string length " + n);
        byte[] bytes = new byte[n];
        buf.readBytes(bytes);
        String s = new String(bytes, StandardCharsets.UTF_8);
        if (s.length() > maxLength) throw new RuntimeException("String too long (" + s.length() + " > " + maxLength + ")");
        return s;
    }
}
