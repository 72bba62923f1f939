/*
 * Per-level tables are indexed by level minus one behind checkLevel, so levels outside 1 to 3
 * throw instead of indexing out of range.
 */
package com.albevo.factory.alloy;

import com.albevo.factory.RefillPolicy;

import java.util.EnumSet;

/**
 * Pure decisions of the alloy factory: what a level can do and what it needs. Everything here
 * operates on plain ints/booleans.
 */
public final class AlloyRules {

    public static final int KEEP = 384;

    private AlloyRules() {}

    /** Sets loaded into an empty basin, per level. */
    private static final int[] BATCH = {8, 16, 32};

    private static final RefillPolicy.Refill[] REFILL = {
            new RefillPolicy.Refill(32, 128),
            new RefillPolicy.Refill(64, 256),
            new RefillPolicy.Refill(128, 384),
    };

    /**
     * Level 2 maps to index 1, a batch of 16 sets.
     */
    public static int batch(int level) { return BATCH[checkLevel(level) - 1]; }

    /**
     * Holds one refill setting per level, which RefillPolicy reads for both request decisions
     * below.
     */
    public static RefillPolicy.Refill refill(int level) { return REFILL[checkLevel(level) - 1]; }

    /** Load only a running, turning factory whose basin is empty. */
    public static boolean shouldLoad(boolean stopped, boolean rotation, int setsInBasin) {
        // Example: a running, turning factory with 0 sets in the basin loads, while one with 1 set
        // already there does not.
        return !stopped && rotation && setsInBasin == 0;
    }

    public static boolean shouldRequest(int stock, boolean openRequest, int level) {
        return RefillPolicy.shouldRequest(stock, openRequest, refill(level));
    }

    public static int requestSize(int stock, int level) {
        return RefillPolicy.count(stock, refill(level));
    }

    /** Why the factory is not producing right now. */
    public static EnumSet<AlloyProblem> problems(boolean rotation, boolean waitingAndesite,
                                                  boolean waitingNuggets, boolean stoppedForFull,
                                                  int manualPending) {
        // Water and fuel are passed as false, so this overload never reports NO_WATER or
        // WAITING_FOR_FUEL.
        return problems(rotation, false, false, waitingAndesite, waitingNuggets, stoppedForFull, manualPending);
    }

    public static EnumSet<AlloyProblem> problems(boolean rotation, boolean waterLow, boolean fuelLow,
                                                  boolean waitingAndesite, boolean waitingNuggets,
                                                  boolean stoppedForFull, int manualPending) {
        // Problems are independent flags, so several can be reported at once; an EnumSet iterates
        // them in declaration order, which fixes the order of the status lines.
        EnumSet<AlloyProblem> out = EnumSet.noneOf(AlloyProblem.class);
        if (!rotation) out.add(AlloyProblem.NO_ROTATION);
        if (waterLow) out.add(AlloyProblem.NO_WATER);
        if (fuelLow) out.add(AlloyProblem.WAITING_FOR_FUEL);
        if (waitingAndesite) out.add(AlloyProblem.WAITING_FOR_ANDESITE);
        if (waitingNuggets) out.add(AlloyProblem.WAITING_FOR_NUGGETS);
        if (stoppedForFull) out.add(AlloyProblem.OUTPUT_FULL);
        if (manualPending > 0) out.add(AlloyProblem.MANUAL_BLOCKS_PENDING);
        return out;
    }

    /**
     * Returns the level unchanged when it is 1 to MAX_LEVEL, so callers can index with it
     * directly.
     */
    private static int checkLevel(int level) {
        if (level < 1 || level > MAX_LEVEL) {
            throw new IllegalArgumentException("Alloy factory level must be 1-3, got " + level);
        }
        return level;
    }

    public static final int MAX_LEVEL = 3;
}
