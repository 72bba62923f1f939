package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.ChatFormatting;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.contents.PlainTextContents;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.network.codec.StreamCodec;

// Stand-in for Minecraft's ComponentSerialization: a network codec for components. Wire form (own format): contents
// (literal text, or key plus tagged args), style (colour, format flags), then the siblings, recursively.
public final class ComponentSerialization {
    /**
     * Minecraft builds this codec on the component NBT codec with registry ops; this stub writes
     * its own byte form and never reads registryAccess.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, Component> TRUSTED_STREAM_CODEC =
            StreamCodec.of(ComponentSerialization::write, ComponentSerialization::read);

    private ComponentSerialization() {
    }

    private static void write(FriendlyByteBuf buf, Component c) {
        if (c.getContents() instanceof TranslatableContents t) {
            buf.writeByte(1);
            buf.writeUtf(t.getKey());
            buf.writeVarInt(t.getArgs().length);
            for (Object a : t.getArgs()) writeArg(buf, a);
        } else {
            buf.writeByte(0);
            buf.writeUtf(c.getContents().render());
        }
        Style s = c.getStyle();
        buf.writeVarInt(s.getColor() == null ? -1 : s.getColor().ordinal());
        int flags = 0;
        for (ChatFormatting f : ChatFormatting.values()) {
            if (f.isFormat() && s.applyFormat(f).equals(s)) flags |= 1 << f.ordinal();
        }
        buf.writeVarInt(flags);
        buf.writeVarInt(c.getSiblings().size());
        for (Component sib : c.getSiblings()) write(buf, sib);
    }

    private static void writeArg(FriendlyByteBuf buf, Object a) {
        if (a instanceof Component c) {
            buf.writeByte(0);
            write(buf, c);
        } else if (a instanceof Integer i) {
            buf.writeByte(2);
            buf.writeInt(i);
        } else if (a instanceof Long l) {
            buf.writeByte(3);
            buf.writeLong(l);
        } else if (a instanceof Double || a instanceof Float) {
            buf.writeByte(4);
            buf.writeDouble(((Number) a).doubleValue());
        } else if (a instanceof Boolean b) {
            buf.writeByte(5);
            buf.writeBoolean(b);
        } else {
            buf.writeByte(1);
            buf.writeUtf(String.valueOf(a));
        }
    }

    private static Object readArg(FriendlyByteBuf buf) {
        return switch (buf.readByte()) {
            case 0 -> read(buf);
            case 2 -> buf.readInt();
            case 3 -> buf.readLong();
            case 4 -> buf.readDouble();
            case 5 -> buf.readBoolean();
            default -> buf.readUtf();
        };
    }

    private static MutableComponent read(FriendlyByteBuf buf) {
        MutableComponent c;
        if (buf.readByte() == 1) {
            String key = buf.readUtf();
            Object[] args = new Object[buf.readVarInt()];
            for (int i = 0; i < args.length; i++) args[i] = readArg(buf);
            c = new MutableComponent(new TranslatableContents(key, args));
        } else {
            c = new MutableComponent(new PlainTextContents(buf.readUtf()));
        }
        int color = buf.readVarInt();
        int flags = buf.readVarInt();
        Style s = color < 0 ? Style.EMPTY : Style.EMPTY.applyFormat(ChatFormatting.values()[color]);
        List<ChatFormatting> formats = new ArrayList<>();
        for (ChatFormatting f : ChatFormatting.values()) {
            if ((flags & 1 << f.ordinal()) != 0) formats.add(f);
        }
        c.setStyle(s.applyFormats(formats.toArray(new ChatFormatting[0])));
        int n = buf.readVarInt();
        for (int i = 0; i < n; i++) c.append(read(buf));
        return c;
    }
}
