/*
 * Holds the wash's per-level numbers and the problem set. `BATCH` and `REFILL` are indexed by
 * level minus one after `checkLevel` rejects anything outside 1 to 3. Cobblestone requests are
 * delegated to `RefillPolicy` with the level's Refill. `problems` turns independent flags into a
 * WashProblem set.
 */
package com.albevo.factory.wash;

import com.albevo.factory.RefillPolicy;

import java.util.EnumSet;

/**
 * The wash's arithmetic, testable without a Minecraft level.
 */
public final class WashRules {

    /** Gravel loaded onto a depot at once, per level. */
    private static final int[] BATCH = {16, 32, 64};

    /** Cobblestone refill settings, per level. */
    private static final RefillPolicy.Refill[] REFILL = {
            new RefillPolicy.Refill(64, 192),
            new RefillPolicy.Refill(128, 320),
            new RefillPolicy.Refill(192, 768),
    };

    /** Cobblestone to keep on hand. */
    public static final int KEEP_COBBLESTONE = 768;

    private WashRules() {
    }

    public static boolean shouldRequest(int cobbleInBuilding, boolean alreadyRequested, int level) {
        // An invalid level throws before `RefillPolicy` is consulted.
        return RefillPolicy.shouldRequest(cobbleInBuilding, alreadyRequested, refill(level));
    }

    /**
     * @throws IllegalArgumentException outside 1-3
     */
    public static RefillPolicy.Refill refill(int level) {
        // Level 2 gives index 1, the Refill with 128 and 320.
        return REFILL[checkLevel(level) - 1];
    }

    /**
     * @throws IllegalArgumentException outside 1-3
     */
    public static int batch(int level) {
        return BATCH[checkLevel(level) - 1];
    }

    public static int requestSize(int level, int cobbleInBuilding) {
        // Uses the same per-level Refill as `shouldRequest`, so both agree on the level's
        // settings.
        return RefillPolicy.count(cobbleInBuilding, refill(level));
    }

    private static int checkLevel(int level) {
        // The bound comes from `BATCH.length`, so `REFILL` needs at least as many entries. The
        // level is returned unchanged, so it can be used directly as an index minus one.
        if (level < 1 || level > BATCH.length) {
            throw new IllegalArgumentException("Gravel wash plant level must be 1-" + BATCH.length + ", got " + level);
        }
        return level;
    }


    /**
     * What the line is waiting on, with no boiler problems.
     *
     * @param powered false when the drive is not turning
     */
    public static EnumSet<WashProblem> problems(boolean powered, boolean stoppedForFull, boolean waitingForCobble,
                                                 boolean waterMissing, int manualPending) {
        // Passes false for both boiler flags, so NO_BOILER_WATER and WAITING_FOR_FUEL never appear
        // from this overload.
        return problems(powered, false, false, stoppedForFull, waitingForCobble, waterMissing, manualPending);
    }

    public static EnumSet<WashProblem> problems(boolean powered, boolean boilerWaterLow, boolean fuelLow,
                                                 boolean stoppedForFull, boolean waitingForCobble,
                                                 boolean waterMissing, int manualPending) {
        // Each flag adds its problem on its own, and all can be present at once. `manualPending`
        // of 0 or less adds nothing.
        var out = EnumSet.noneOf(WashProblem.class);
        if (boilerWaterLow) {
            out.add(WashProblem.NO_BOILER_WATER);
        }
        if (fuelLow) {
            out.add(WashProblem.WAITING_FOR_FUEL);
        }
        if (!powered) {
            out.add(WashProblem.NO_POWER);
        }
        if (stoppedForFull) {
            out.add(WashProblem.OUTPUT_FULL);
        }
        if (waitingForCobble) {
            out.add(WashProblem.WAITING_FOR_COBBLESTONE);
        }
        if (waterMissing) {
            out.add(WashProblem.NO_WATER);
        }
        if (manualPending > 0) {
            out.add(WashProblem.MANUAL_BLOCKS_PENDING);
        }
        return out;
    }
}
