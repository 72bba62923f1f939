/*
 * Lists what the gravel line can be waiting on, collected into an EnumSet by `WashRules.problems`.
 * An EnumSet iterates in declaration order, so this order is the order in which problems come out
 * of the set.
 */
package com.albevo.factory.wash;

/**
 * What the gravel line is waiting on.
 */
public enum WashProblem {
    /** The drive gearbox is not turning or is overstressed. */
    NO_POWER,

    /** The boiler is low on water. */
    NO_BOILER_WATER,

    /** The boiler is waiting for fuel. */
    WAITING_FOR_FUEL,

    /** The output rack is full, so the line stopped. */
    OUTPUT_FULL,

    /** Waiting for cobblestone. */
    WAITING_FOR_COBBLESTONE,

    /** A wash water source is missing. */
    NO_WATER,

    /** Some blocks are still waiting to be placed by hand. */
    MANUAL_BLOCKS_PENDING,
    ;

}
