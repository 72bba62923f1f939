/*
 * Holds the andesite factory's per-level numbers and decisions: how many sets load per step, the
 * flint and gravel refill policies handed to RefillPolicy, the lava needed per set, and the
 * problem set built from a step's readings. Levels 1 to 3 are accepted; the FLINT table's length
 * sets that range for both checkLevel and the error text.
 */
package com.albevo.factory.andesite;

import com.albevo.factory.RefillPolicy;

import java.util.EnumSet;

/**
 * Rates, refill policies and problem reporting for the andesite factory.
 */
public final class AndesiteRules {

    private AndesiteRules() {
    }

    /** Refill policy per level (index {@code level - 1}). */
    private static final RefillPolicy.Refill[] FLINT = {
        new RefillPolicy.Refill(64, 256),
        new RefillPolicy.Refill(128, 384),
        new RefillPolicy.Refill(128, 512)
    };
    private static final RefillPolicy.Refill[] GRAVEL = {
        new RefillPolicy.Refill(32, 128),
        new RefillPolicy.Refill(64, 192),
        new RefillPolicy.Refill(64, 256)
    };

    public static final int KEEP_FLINT = 512;
    public static final int KEEP_GRAVEL = 256;

    /** Lava, in millibuckets, needed per loaded set. */
    public static final int LAVA_PER_SET = 100;

    /**
     * Sets to load this worker step: level 1 loads one set every other step, level 2 one per step,
     * level 3 two per step.
     */
    public static int setsThisStep(final int level, final long step) {
        return switch (level) {
            // Even steps 0, 2, 4 load 1 set and odd steps load 0, half the level 2 rate.
            case 1 -> step % 2 == 0 ? 1 : 0;
            case 2 -> 1;
            case 3 -> 2;
            default -> throw new IllegalArgumentException(
                "Andesite factory level must be 1-" + FLINT.length + ", got " + level);
        };
    }

    /** Flint refill/buffer policy for {@code level}. */
    public static RefillPolicy.Refill flintRefill(final int level) {
        return FLINT[checkLevel(level) - 1];
    }

    /** Gravel refill/buffer policy for {@code level}. */
    public static RefillPolicy.Refill gravelRefill(final int level) {
        return GRAVEL[checkLevel(level) - 1];
    }

    /** Whether flint should be requested now. */
    public static boolean shouldRequestFlint(final int flint, final boolean openRequest,
                                             final int level) {
        return RefillPolicy.shouldRequest(flint, openRequest, flintRefill(level));
    }

    /** Whether gravel should be requested now. */
    public static boolean shouldRequestGravel(final int gravel, final boolean openRequest,
                                              final int level) {
        return RefillPolicy.shouldRequest(gravel, openRequest, gravelRefill(level));
    }

    private static int checkLevel(final int level) {
        // Levels outside 1 to 3 throw here instead of indexing past the arrays.
        if (level < 1 || level > FLINT.length) {
            throw new IllegalArgumentException(
                "Andesite factory level must be 1-" + FLINT.length + ", got " + level);
        }
        return level;
    }

    /**
     * The problems that apply to the given readings.
     */
    public static EnumSet<AndesiteProblem> problems(final boolean rotation, final boolean lava,
                                                    final boolean waitingFlint,
                                                    final boolean waitingGravel,
                                                    final boolean stoppedForFull,
                                                    final int manualPending) {
        // Each check is independent, so several problems can be reported together, such as no
        // rotation and a full rack at once; an empty set means nothing blocks the factory.
        final EnumSet<AndesiteProblem> out = EnumSet.noneOf(AndesiteProblem.class);
        if (!rotation) {
            out.add(AndesiteProblem.NO_ROTATION);
        }
        if (!lava) {
            out.add(AndesiteProblem.NO_LAVA);
        }
        if (waitingFlint) {
            out.add(AndesiteProblem.WAITING_FOR_FLINT);
        }
        if (waitingGravel) {
            out.add(AndesiteProblem.WAITING_FOR_GRAVEL);
        }
        if (stoppedForFull) {
            out.add(AndesiteProblem.OUTPUT_FULL);
        }
        // Any positive count of pending manual blocks adds a single entry, however many there are.
        if (manualPending > 0) {
            out.add(AndesiteProblem.MANUAL_BLOCKS_PENDING);
        }
        return out;
    }
}
