/*
 * Each constant becomes one status line through AlloyStatus.problemKey's lowercased name.
 */
package com.albevo.factory.alloy;

/** Reasons the alloy factory is not producing. */
public enum AlloyProblem {
    NO_ROTATION, NO_WATER, WAITING_FOR_FUEL, WAITING_FOR_ANDESITE, WAITING_FOR_NUGGETS, OUTPUT_FULL, MANUAL_BLOCKS_PENDING
}
