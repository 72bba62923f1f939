package com.albevo.factory.watermill;

/**
 * What goes wrong with a standing watermill.
 */
public enum WatermillProblem {
    /**
     * No wheel is turning.
     */
    NO_WATER_FLOW,
    /**
     * The network asks for more stress capacity than it has.
     */
    OVERSTRESSED,
    /**
     * Some manual blocks are still missing.
     */
    MANUAL_BLOCKS_PENDING,
}
