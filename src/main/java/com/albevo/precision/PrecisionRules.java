/*
 * Pure arithmetic with no world access. station turns an assembly step into a depot index, lines
 * sizes the factory from its level, and shouldMake and toRequest decide when to restock.
 */
package com.albevo.precision;

/**
 * Pure rules of a precision factory: which deployer a step is for, when the building needs more of something, and how
 * many lines of stations a level has.
 */
public final class PrecisionRules {

    /** Deployer stations per line. */
    public static final int STATIONS = 3;

    /** Most lines a factory can have. */
    public static final int MAX_LINES = 3;

    /** Stockpile target for each part. */
    public static final int PART_STOCK = 16;

    /** A top-up below this is not worth a courier run. */
    static final int MIN_REQUEST = 4;

    private PrecisionRules() {}

    /** The station a sequenced-assembly step is done at. */
    public static int station(int step) {
        // floorMod keeps every step in 0 to 2, negative ones included: step 5 gives 2, and step -1
        // also gives 2.
        return Math.floorMod(step, STATIONS);
    }

    /** How many lines of stations a level has, from 1 to {@link #MAX_LINES}. */
    public static int lines(int level) {
        // Level 0 or below gives 1 line; level 5 gives 3.
        return Math.max(1, Math.min(MAX_LINES, level));
    }

    /** Whether to make more: enabled, with a positive target the colony's stock is below. */
    public static boolean shouldMake(boolean enabled, int colonyStock, int target) {
        // A target of 0 or less turns production off even when it is enabled.
        return enabled && target > 0 && colonyStock < target;
    }

    /** How many more parts to order so the target is covered, or 0 if a courier is not worth it yet. */
    public static int toRequest(int have, int want) {
        int need = want - have;
        // With want 16, have 13 gives need 3 and so 0, while have 12 gives 4. If have is above
        // want, need is negative, which also gives 0.
        return need >= MIN_REQUEST ? need : 0;
    }
}
