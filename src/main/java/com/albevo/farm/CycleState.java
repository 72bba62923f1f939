/*
 * The phases of a farm's harvest cycle. HarvestCycle saves a state by its ordinal, so new states
 * go at the end.
 */
package com.albevo.farm;

/** Where the harvesting arm is in its cycle. */
public enum CycleState {
    /** Resting at home; the harvest is unloaded here. */
    IDLE,
    /** Travelling out over the field, harvesting. */
    OUTBOUND,
    /** Travelling back home. */
    RETURNING,
    /** A trip took too long; the arm is stuck somewhere on the way. */
    BLOCKED
}
