/*
 * Gives the builder's working range, which grows only when he has a pack animal.
 */
package com.albevo.horse;

/**
 * How far a builder works from his hut.
 */
public final class PackRange {

    /** The range on foot. */
    public static final int BUILDER_RANGE = 100;

    private PackRange() {
    }

    /**
     * With a pack animal the builder works out to {@code packRange}, never less than on foot.
     */
    public static int builderRange(boolean hasPack, int packRange) {
        // Example: packRange 60 gives 100 and packRange 150 gives 150. Without a pack the range is
        // 100.
        return hasPack ? Math.max(BUILDER_RANGE, packRange) : BUILDER_RANGE;
    }
}
