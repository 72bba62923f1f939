package com.albevo.factory.andesite;

/**
 * Everything the andesite factory can report as blocking it, one status line each.
 */
public enum AndesiteProblem {
    /** Press has no rotational speed, or is over-stressed. */
    NO_ROTATION,
    /** The basin holds no lava. */
    NO_LAVA,
    /** Waiting for flint. */
    WAITING_FOR_FLINT,
    /** Waiting for gravel. */
    WAITING_FOR_GRAVEL,
    /** The output rack is full, so loading is stopped. */
    OUTPUT_FULL,
    /** Manually placed blocks are still pending. */
    MANUAL_BLOCKS_PENDING
}
