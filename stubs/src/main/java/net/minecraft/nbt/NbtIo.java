/*
 * Reads and writes a compound tag as a type id, an empty name and a payload, optionally through
 * gzip; readPayload rebuilds each tag from its type id and recurses into lists and compounds.
 */
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

// Stand-in for Minecraft's NbtIo: reads and writes a compound tag as binary (type id, empty root name, payload),
// gzip-compressed for the *Compressed variants.
public class NbtIo {
    public static CompoundTag readCompressed(Path file, NbtAccounter accounter) throws IOException {
        try (InputStream in = Files.newInputStream(file)) {
            return readCompressed(in, accounter);
        }
    }

    public static CompoundTag readCompressed(InputStream in, NbtAccounter accounter) throws IOException {
        DataInputStream data = new DataInputStream(new BufferedInputStream(new GZIPInputStream(in)));
        return read(data, accounter);
    }

    public static void writeCompressed(CompoundTag tag, Path file) throws IOException {
        try (OutputStream out = Files.newOutputStream(file)) {
            writeCompressed(tag, out);
        }
    }

    public static void writeCompressed(CompoundTag tag, OutputStream out) throws IOException {
        DataOutputStream data = new DataOutputStream(new BufferedOutputStream(new GZIPOutputStream(out)));
        write(tag, data);
        data.flush();
        data.close();
    }

    /**
     * The accounter is never consulted, so no size or depth limit applies while reading; the
     * game's NbtIo counts each read against the quota and throws once it is passed.
     */
    public static CompoundTag read(DataInput in, NbtAccounter accounter) throws IOException {
        Tag t = readUnnamedTag(in);
        if (t instanceof CompoundTag c) return c;
        throw new IOException("Root tag must be a named compound tag");
    }

    public static CompoundTag read(DataInput in) throws IOException {
        return read(in, NbtAccounter.unlimitedHeap());
    }

    public static void write(CompoundTag tag, DataOutput out) throws IOException {
        writeUnnamedTag(tag, out);
    }

    /** Host-side: any tag (or null, written as an end tag) with its type id and an empty name. */
    public static void writeUnnamedTag(Tag tag, DataOutput out) throws IOException {
        if (tag == null) {
            out.writeByte(Tag.TAG_END);
            return;
        }
        out.writeByte(tag.getId());
        out.writeUTF("");
        tag.write(out);
    }

    /** Host-side: reads what writeUnnamedTag wrote; null for an end tag. */
    public static Tag readUnnamedTag(DataInput in) throws IOException {
        byte id = in.readByte();
        // The game's reader returns its end-tag instance here rather than null.
        if (id == Tag.TAG_END) return null;
        in.readUTF();
        return readPayload(id, in);
    }

    static Tag readPayload(byte id, DataInput in) throws IOException {
        switch (id) {
            case Tag.TAG_BYTE: return ByteTag.valueOf(in.readByte());
            case Tag.TAG_SHORT: return ShortTag.valueOf(in.readShort());
            case Tag.TAG_INT: return IntTag.valueOf(in.readInt());
            case Tag.TAG_LONG: return LongTag.valueOf(in.readLong());
            case Tag.TAG_FLOAT: return FloatTag.valueOf(in.readFloat());
            case Tag.TAG_DOUBLE: return DoubleTag.valueOf(in.readDouble());
            case Tag.TAG_STRING: return StringTag.valueOf(in.readUTF());
            case Tag.TAG_BYTE_ARRAY: {
                byte[] a = new byte[in.readInt()];
                in.readFully(a);
                return new ByteArrayTag(a);
            }
            case Tag.TAG_INT_ARRAY: {
                int[] a = new int[in.readInt()];
                for (int i = 0; i < a.length; i++) a[i] = in.readInt();
                return new IntArrayTag(a);
            }
            case Tag.TAG_LONG_ARRAY: {
                long[] a = new long[in.readInt()];
                for (int i = 0; i < a.length; i++) a[i] = in.readLong();
                return new LongArrayTag(a);
            }
            case Tag.TAG_LIST: {
                byte type = in.readByte();
                int n = in.readInt();
                ListTag l = new ListTag();
                for (int i = 0; i < n; i++) l.add(readPayload(type, in));
                return l;
            }
            case Tag.TAG_COMPOUND: {
                CompoundTag c = new CompoundTag();
                byte t;
                while ((t = in.readByte()) != Tag.TAG_END) {
                    String key = in.readUTF();
                    c.put(key, readPayload(t, in));
                }
                return c;
            }
            default:
                throw new IOException("Invalid tag id " + id);
        }
    }
}
