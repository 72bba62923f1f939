/*
 * Kinds of fault the driver can report for a plant.
 */
package com.albevo.factory.windmill;

/** Problems reported for a windmill plant. */
public enum WindmillProblem {
    /** The bearing is not running or has no speed. */
    SAILS_NOT_TURNING,
    /** The output network is overstressed while the plant is enabled. */
    OVERSTRESSED,
    /**
     * Raised whenever any manual blocks remain pending.
     */
    MANUAL_BLOCKS_PENDING
}
