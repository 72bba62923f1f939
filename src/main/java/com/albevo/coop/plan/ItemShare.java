/*
 * Pure rules for helper logistics: whether a hut holds enough stock to draw from, and tick limits
 * after which a walk counts as timed out.
 */
package com.albevo.coop.plan;

/**
 * Shared helper logistics: how much of a hut's stock a helper may take, and how long a walk may last.
 */
public final class ItemShare {

    /** The least a hut must hold before a helper takes any of it. */
    public static final int SCARCE_MIN = 4;

    /** Default walk timeout in ticks; also the lowest limit {@link #walkLimit} returns. */
    public static final long WALK_TIMEOUT_TICKS = 200;

    /** Ticks added per block of the trip's straight-line length. */
    private static final long TICKS_PER_BLOCK = 10;
    /** The highest limit {@link #walkLimit} returns. */
    private static final long MAX_WALK_TICKS = 1200;

    private ItemShare() {}

    /**
     * How many items a helper may take from a hut holding {@code inHut} when {@code need} are still
     * needed: nothing below {@link #SCARCE_MIN} or without a need, otherwise up to the need.
     */
    public static int takeable(int inHut, int need) {
        // For example, inHut 3 gives 0 whatever the need; inHut 10 with need 6 gives 6; inHut 5
        // with need 9 gives 5.
        return inHut < SCARCE_MIN || need <= 0 ? 0 : Math.min(inHut, need);
    }

    /**
     * True once a walk begun at {@code walkStart} has lasted at least {@code limit} ticks. A negative
     * {@code walkStart} means no walk is running.
     */
    public static boolean walkTimedOut(long walkStart, long now, long limit) {
        // now must be on the same tick clock as walkStart. The walk times out on the exact tick
        // where the elapsed time equals the limit.
        return walkStart >= 0 && now - walkStart >= limit;
    }

    /** As above, with the default {@link #WALK_TIMEOUT_TICKS} limit. */
    public static boolean walkTimedOut(long walkStart, long now) {
        return walkTimedOut(walkStart, now, WALK_TIMEOUT_TICKS);
    }

    /**
     * The limit for a trip of {@code blocks}: 100 ticks plus {@value #TICKS_PER_BLOCK} ticks per
     * block, kept between {@link #WALK_TIMEOUT_TICKS} and {@link #MAX_WALK_TICKS}.
     */
    public static long walkLimit(double blocks) {
        // For example, 5 blocks gives 100+50=150, which is raised to 200; 30 blocks gives 400; 200
        // blocks gives 2100, which is capped at 1200.
        return Math.min(MAX_WALK_TICKS, Math.max(WALK_TIMEOUT_TICKS, 100 + Math.round(blocks * TICKS_PER_BLOCK)));
    }

}
