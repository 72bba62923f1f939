package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.ByteBufOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.function.IntFunction;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.network.codec.StreamDecoder;
import net.minecraft.network.codec.StreamEncoder;
import net.minecraft.resources.ResourceLocation;

// Stand-in for Minecraft's FriendlyByteBuf: a ByteBuf wrapper (shared content and indices) adding the game's
// var-ints, strings, positions, NBT, enums, ids and collections; every write has its matching read.
public class FriendlyByteBuf extends DelegatingByteBuf {
    public FriendlyByteBuf(ByteBuf source) {
        super(source);
    }

    public FriendlyByteBuf writeVarInt(int value) {
        VarInt.write(source, value);
        return this;
    }

    public int readVarInt() { return VarInt.read(source); }

    public FriendlyByteBuf writeVarLong(long value) {
        VarInt.writeLong(source, value);
        return this;
    }

    public long readVarLong() { return VarInt.readLong(source); }

    public FriendlyByteBuf writeUtf(String s) { return writeUtf(s, Short.MAX_VALUE); }

    public FriendlyByteBuf writeUtf(String s, int maxLength) {
        Utf8String.write(source, s, maxLength);
        return this;
    }

    public String readUtf() { return readUtf(Short.MAX_VALUE); }
    public String readUtf(int maxLength) { return Utf8String.read(source, maxLength); }

    public FriendlyByteBuf writeBlockPos(BlockPos pos) {
        source.writeLong(pos.asLong());
        return this;
    }

    public BlockPos readBlockPos() { return BlockPos.of(source.readLong()); }

    public FriendlyByteBuf writeUUID(UUID id) {
        source.writeLong(id.getMostSignificantBits());
        source.writeLong(id.getLeastSignificantBits());
        return this;
    }

    public UUID readUUID() { return new UUID(source.readLong(), source.readLong()); }

    public FriendlyByteBuf writeResourceLocation(ResourceLocation id) { return writeUtf(id.toString()); }
    public ResourceLocation readResourceLocation() { return ResourceLocation.parse(readUtf()); }

    public FriendlyByteBuf writeEnum(Enum<?> value) { return writeVarInt(value.ordinal()); }
    public <T extends Enum<T>> T readEnum(Class<T> type) { return type.getEnumConstants()[readVarInt()]; }

    /** A tag (or null) as NbtIo's unnamed binary form. */
    public FriendlyByteBuf writeNbt(Tag tag) {
        try {
            NbtIo.writeUnnamedTag(tag, new ByteBufOutputStream(source));
        } catch (IOException e) {
            throw new IllegalStateException("Failed to write NBT", e);
        }
        return this;
    }

    /**
     * Minecraft reads with a 2097152-byte NbtAccounter limit and throws DecoderException for a
     * non-compound tag; this stub sets no size limit and throws IllegalStateException instead.
     */
    public CompoundTag readNbt() {
        try {
            Tag t = NbtIo.readUnnamedTag(new ByteBufInputStream(source));
            if (t == null || t instanceof CompoundTag) return (CompoundTag) t;
            throw new IllegalStateException("Expected a compound tag, got type " + t.getId());
        } catch (IOException e) {
            throw new IllegalStateException("Failed to read NBT", e);
        }
    }

    public FriendlyByteBuf writeVarIntArray(int[] values) {
        writeVarInt(values.length);
        for (int v : values) writeVarInt(v);
        return this;
    }

    public int[] readVarIntArray() {
        // Minecraft first rejects a length above readableBytes() with a DecoderException; this
        // stub allocates an array of whatever length it reads.
        int[] a = new int[readVarInt()];
        for (int i = 0; i < a.length; i++) a[i] = readVarInt();
        return a;
    }

    public <T> void writeCollection(Collection<T> values, StreamEncoder<? super FriendlyByteBuf, T> encoder) {
        writeVarInt(values.size());
        for (T v : values) encoder.encode(this, v);
    }

    public <T, C extends Collection<T>> C readCollection(IntFunction<C> factory,
            StreamDecoder<? super FriendlyByteBuf, T> decoder) {
        int n = readVarInt();
        C c = factory.apply(n);
        for (int i = 0; i < n; i++) c.add(decoder.decode(this));
        return c;
    }

    public <T> List<T> readList(StreamDecoder<? super FriendlyByteBuf, T> decoder) {
        return readCollection(ArrayList::new, decoder);
    }
}
