package net.minecraft.core;

import io.netty.buffer.ByteBuf;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.phys.Vec3;

// Stand-in for Minecraft's BlockPos: an immutable block position with the game's offsets, distances and long packing.
public class BlockPos extends Vec3i {
    public static final BlockPos ZERO = new BlockPos(0, 0, 0);

    // 26 bits x, 26 bits z, 12 bits y, as packed by the game: x in the top bits, then z, then y.
    private static final int BITS_XZ = 26;
    private static final int BITS_Y = 12;
    private static final long MASK_XZ = (1L << BITS_XZ) - 1L;
    private static final long MASK_Y = (1L << BITS_Y) - 1L;
    private static final int SHIFT_Z = BITS_Y;
    private static final int SHIFT_X = BITS_Y + BITS_XZ;

    public static final StreamCodec<ByteBuf, BlockPos> STREAM_CODEC = StreamCodec.of(
            (buf, pos) -> buf.writeLong(pos.asLong()),
            buf -> BlockPos.of(buf.readLong()));

    public BlockPos(int x, int y, int z) {
        super(x, y, z);
    }

    public BlockPos(Vec3i v) {
        this(v.getX(), v.getY(), v.getZ());
    }

    public static long asLong(int x, int y, int z) {
        return (x & MASK_XZ) << SHIFT_X | (y & MASK_Y) | (z & MASK_XZ) << SHIFT_Z;
    }

    public long asLong() {
        return asLong(getX(), getY(), getZ());
    }

    public static int getX(long packed) { return (int) (packed << (64 - SHIFT_X - BITS_XZ) >> (64 - BITS_XZ)); }
    public static int getY(long packed) { return (int) (packed << (64 - BITS_Y) >> (64 - BITS_Y)); }
    public static int getZ(long packed) { return (int) (packed << (64 - SHIFT_Z - BITS_XZ) >> (64 - BITS_XZ)); }

    public static BlockPos of(long packed) {
        return new BlockPos(getX(packed), getY(packed), getZ(packed));
    }

    public static BlockPos containing(double x, double y, double z) {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public static BlockPos containing(Vec3 v) {
        return containing(v.x, v.y, v.z);
    }

    public static BlockPos min(BlockPos a, BlockPos b) {
        return new BlockPos(Math.min(a.getX(), b.getX()), Math.min(a.getY(), b.getY()), Math.min(a.getZ(), b.getZ()));
    }

    public static BlockPos max(BlockPos a, BlockPos b) {
        return new BlockPos(Math.max(a.getX(), b.getX()), Math.max(a.getY(), b.getY()), Math.max(a.getZ(), b.getZ()));
    }

    /** Every position in the box spanned by a and b, x varying fastest, then y, then z. */
    public static Iterable<BlockPos> betweenClosed(BlockPos a, BlockPos b) {
        // The game's betweenClosed lazily yields one mutable position that is reused for every
        // step, so callers must call immutable to keep one. This builds the whole box up front as
        // separate immutable positions, so every element may be kept, but a large box holds all of
        // its positions in memory at once.
        BlockPos lo = min(a, b), hi = max(a, b);
        List<BlockPos> all = new ArrayList<>();
        for (int z = lo.getZ(); z <= hi.getZ(); z++)
            for (int y = lo.getY(); y <= hi.getY(); y++)
                for (int x = lo.getX(); x <= hi.getX(); x++)
                    all.add(new BlockPos(x, y, z));
        return all;
    }

    @Override
    public BlockPos offset(int dx, int dy, int dz) {
        return dx == 0 && dy == 0 && dz == 0 ? this : new BlockPos(getX() + dx, getY() + dy, getZ() + dz);
    }

    public BlockPos offset(Vec3i v) {
        return offset(v.getX(), v.getY(), v.getZ());
    }

    public BlockPos subtract(Vec3i v) {
        return offset(-v.getX(), -v.getY(), -v.getZ());
    }

    @Override
    public BlockPos multiply(int k) {
        return new BlockPos(getX() * k, getY() * k, getZ() * k);
    }

    public BlockPos relative(Direction d) { return relative(d, 1); }

    public BlockPos relative(Direction d, int n) {
        return offset(d.getStepX() * n, d.getStepY() * n, d.getStepZ() * n);
    }

    public BlockPos above() { return relative(Direction.UP); }
    public BlockPos above(int n) { return relative(Direction.UP, n); }
    public BlockPos below() { return relative(Direction.DOWN); }
    public BlockPos below(int n) { return relative(Direction.DOWN, n); }
    public BlockPos north() { return relative(Direction.NORTH); }
    public BlockPos north(int n) { return relative(Direction.NORTH, n); }
    public BlockPos south() { return relative(Direction.SOUTH); }
    public BlockPos south(int n) { return relative(Direction.SOUTH, n); }
    public BlockPos west() { return relative(Direction.WEST); }
    public BlockPos west(int n) { return relative(Direction.WEST, n); }
    public BlockPos east() { return relative(Direction.EAST); }
    public BlockPos east(int n) { return relative(Direction.EAST, n); }

    /** Rotation about the y axis through the origin, clockwise seen from above (north turns to east). */
    public BlockPos rotate(Rotation r) {
        return switch (r) {
            case NONE -> this;
            case CLOCKWISE_90 -> new BlockPos(-getZ(), getY(), getX());
            case CLOCKWISE_180 -> new BlockPos(-getX(), getY(), -getZ());
            case COUNTERCLOCKWISE_90 -> new BlockPos(getZ(), getY(), -getX());
        };
    }

    public BlockPos immutable() {
        return this;
    }

    public Vec3 getCenter() {
        return Vec3.atCenterOf(this);
    }

    /** A position that can be moved in place (for scans); immutable() gives a fixed copy. */
    public static class MutableBlockPos extends BlockPos {
        public MutableBlockPos() {
            this(0, 0, 0);
        }

        public MutableBlockPos(int x, int y, int z) {
            super(x, y, z);
        }

        public MutableBlockPos set(int x, int y, int z) {
            setX(x);
            setY(y);
            setZ(z);
            return this;
        }

        public MutableBlockPos set(Vec3i v) {
            return set(v.getX(), v.getY(), v.getZ());
        }

        public MutableBlockPos setWithOffset(Vec3i v, int dx, int dy, int dz) {
            return set(v.getX() + dx, v.getY() + dy, v.getZ() + dz);
        }

        public MutableBlockPos setWithOffset(Vec3i v, Direction d) {
            return setWithOffset(v, d.getStepX(), d.getStepY(), d.getStepZ());
        }

        public MutableBlockPos move(int dx, int dy, int dz) {
            return set(getX() + dx, getY() + dy, getZ() + dz);
        }

        public MutableBlockPos move(Direction d) {
            return move(d, 1);
        }

        public MutableBlockPos move(Direction d, int n) {
            return move(d.getStepX() * n, d.getStepY() * n, d.getStepZ() * n);
        }

        @Override
        public BlockPos offset(int dx, int dy, int dz) {
            return new BlockPos(getX() + dx, getY() + dy, getZ() + dz);
        }

        @Override
        public BlockPos rotate(Rotation r) {
            return immutable().rotate(r);
        }

        @Override
        public BlockPos immutable() {
            return new BlockPos(this);
        }
    }
}
