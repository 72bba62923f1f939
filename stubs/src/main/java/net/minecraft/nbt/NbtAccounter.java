package net.minecraft.nbt;

// Stand-in for Minecraft's NbtAccounter: a read-size quota; the stand-in only carries the limit.
public class NbtAccounter {
    private final long quota;

    public NbtAccounter(long quota) {
        this.quota = quota;
    }

    public static NbtAccounter unlimitedHeap() {
        return new NbtAccounter(Long.MAX_VALUE);
    }

    public long getQuota() { return quota; }
}
