/*
 * Reasons a farm cannot work as it should, collected into an EnumSet by HarvestCycle and the farm
 * huts; an EnumSet iterates them in this order.
 */
package com.albevo.farm;

/** What a Create farm or tree farm is waiting on. */
public enum Problem {
    /** The drive is not turning, or is overstressed. */
    NO_POWER,
    /** The boiler is low on water. */
    NO_BOILER_WATER,
    /** The boiler is waiting for fuel. */
    WAITING_FOR_FUEL,
    /** The racks cannot take the arm's harvest. */
    OUTPUT_FULL,
    /** The arm stalled on a trip. */
    ARM_STALLED
}
