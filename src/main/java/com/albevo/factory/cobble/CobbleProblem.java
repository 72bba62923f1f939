/*
 * Reasons the cobble generator is idle; EnumSet iterates them in this order.
 */
package com.albevo.factory.cobble;

/**
 * Why the cobble generator is not running.
 */
public enum CobbleProblem {
    NO_POWER,
    NO_BOILER_WATER,
    WAITING_FOR_FUEL,
    OUTPUT_FULL,
    NO_LAVA,
    MANUAL_BLOCKS_PENDING,
}
