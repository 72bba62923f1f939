/*
 * Keeps per-instance counts of the samples taken on one unchanged block near the goal and how many
 * reported a collision, judging a stall once STILL_TICKS have passed since the window began; the
 * window then starts over.
 */
package com.albevo.ai;

/**
 * Detects a worker that stays on one block near its goal while mostly bumping into a wall.
 */
public final class WallStall {

    /** Length of one observation window, in ticks. */
    public static final int STILL_TICKS = 600;

    /**
     * Long.MIN_VALUE marks no tracked block, so the sample after leaving the goal restarts the
     * window.
     */
    private long pos = Long.MIN_VALUE;
    private long since;
    private int samples;
    private int bumps;

    /**
     * Feed one sample. {@code blockPos} is the worker's packed block position, {@code now} the
     * current tick, {@code bumping} whether it collided this sample, {@code nearGoal} whether it is
     * near its goal. Leaving the block or the goal restarts the window.
     *
     * @return true when a full window passed on the same block with at least three quarters of the
     *     samples bumping
     */
    public boolean sample(long blockPos, long now, boolean bumping, boolean nearGoal) {
        if (!nearGoal || blockPos != pos) {
            pos = nearGoal ? blockPos : Long.MIN_VALUE;
            since = now;
            samples = 0;
            bumps = 0;
            // The sample that opens a window is not counted in it.
            return false;
        }
        samples++;
        bumps += bumping ? 1 : 0;
        if (now - since < STILL_TICKS) {
            return false;
        }
        // Stuck if at least 3 of 4 samples in the window were bumping.
        boolean loop = bumps * 4 >= samples * 3;
        // The window restarts whatever the verdict, so a stall is reported at most once per
        // window.
        since = now;
        samples = 0;
        bumps = 0;
        return loop;
    }
}
