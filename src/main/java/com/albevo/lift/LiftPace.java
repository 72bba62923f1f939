/*
 * Keeps two exponential running averages, ride ticks per block and boarding wait ticks, fed by
 * rode and waited. pace converts them to walking-block costs by multiplying by WALK_PER_TICK.
 * Until a first sample arrives each stays -1, and pace falls back to its minimums.
 */
package com.albevo.lift;

/**
 * Learned lift speed: running averages of ride ticks per block and of boarding waits, turned into
 * the Pace a route plans with.
 */
public final class LiftPace
{
    /** Blocks walked per tick. */
    public static final double WALK_PER_TICK = 0.18;
    /** Share of each new sample in the running average. */
    static final double WEIGHT = 0.25;

    /** Average ride ticks per block, or -1 while unknown. */
    private double ticksPerBlock = -1;
    /** Average boarding wait in ticks, or -1 while unknown. */
    private double waitTicks = -1;

    /** Folds one finished ride of `ticks` over `blocks` of travel into the average. */
    public void rode(int ticks, int blocks)
    {
        // Only rides of at least three blocks count.
        if (blocks < 3 || ticks <= 0)
        {
            return;
        }
        // Example: 60 ticks over 10 blocks gives 6. With an old value of 4 the average becomes 4 +
        // 0.25 * (6 - 4) = 4.5.
        ticksPerBlock = average(ticksPerBlock, (double) ticks / blocks);
    }

    /** Folds one boarding wait into the average. */
    public void waited(int ticks)
    {
        if (ticks >= 0)
        {
            waitTicks = average(waitTicks, ticks);
        }
    }

    private static double average(double old, double sample)
    {
        // The -1 marker is replaced by the first sample outright instead of being averaged in.
        return old < 0 ? sample : old + WEIGHT * (sample - old);
    }

    /**
     * The Pace to plan with: the learned values converted to walked blocks, never below the defaults
     * of 0.2 per block climbed and 15 for boarding.
     */
    public LiftRoute.Pace pace()
    {
        // Example: 4.5 ticks per block times 0.18 gives 0.81 walked blocks per block climbed,
        // while 1 tick per block gives 0.18, which is raised to 0.2.
        final double climb = ticksPerBlock < 0 ? LiftRoute.CLIMB_COST : Math.max(LiftRoute.CLIMB_COST, ticksPerBlock * WALK_PER_TICK);
        final double board = waitTicks < 0 ? LiftRoute.BOARDING_COST : Math.max(LiftRoute.BOARDING_COST, waitTicks * WALK_PER_TICK);
        return new LiftRoute.Pace(climb, board);
    }
}
