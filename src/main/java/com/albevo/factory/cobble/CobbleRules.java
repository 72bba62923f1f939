/*
 * Makes the pure decisions behind each step: when full output stops the factory, whether it is
 * stopped at all, and which problems to report.
 */
package com.albevo.factory.cobble;

import java.util.EnumSet;

/**
 * Thresholds, hysteresis and diagnosis of the cobble automation; no Minecraft types.
 */
public final class CobbleRules {

    private CobbleRules() {}

    /** Running: stop once fewer than this many rack slots are empty. */
    public static final int STOP_BELOW_EMPTY = 2;
    /** Stopped for full: restart only once at least this many rack slots are empty. */
    public static final int RESTART_AT_EMPTY = 4;

    /**
     * The shutoff hysteresis. {@code wasStoppedForFull} is the previous verdict.
     */
    public static boolean stoppedForFull(int emptySlots, boolean wasStoppedForFull) {
        // A running factory with 1 empty slot stops (1 < 2); once stopped it stays stopped at 2 or
        // 3 empty and restarts only at 4, so the verdict does not flip each time a single slot
        // changes.
        return wasStoppedForFull ? emptySlots < RESTART_AT_EMPTY : emptySlots < STOP_BELOW_EMPTY;
    }

    /** Stopped by the switch or because the output is full. */
    public static boolean stopped(boolean enabled, int emptySlots, boolean wasStoppedForFull) {
        // Disabled always reads as stopped; the full check still runs but cannot change the result
        // then.
        return !enabled || stoppedForFull(emptySlots, wasStoppedForFull);
    }

    /** Without boiler water or fuel problems. */
    public static EnumSet<CobbleProblem> problems(
            boolean powered, boolean stoppedForFull, int lavaMissing,
            int manualPending) {
        return problems(powered, false, false, stoppedForFull, lavaMissing, manualPending);
    }

    public static EnumSet<CobbleProblem> problems(
            boolean powered, boolean boilerWaterLow, boolean fuelLow, boolean stoppedForFull,
            int lavaMissing, int manualPending) {
        // Problems are independent and can occur together; EnumSet iterates them in CobbleProblem
        // declaration order, not in the order they are added.
        EnumSet<CobbleProblem> out = EnumSet.noneOf(CobbleProblem.class);
        if (boilerWaterLow) out.add(CobbleProblem.NO_BOILER_WATER);
        if (fuelLow) out.add(CobbleProblem.WAITING_FOR_FUEL);
        if (!powered) out.add(CobbleProblem.NO_POWER);
        if (stoppedForFull) out.add(CobbleProblem.OUTPUT_FULL);
        if (lavaMissing > 0) out.add(CobbleProblem.NO_LAVA);
        if (manualPending > 0) out.add(CobbleProblem.MANUAL_BLOCKS_PENDING);
        return out;
    }
}
