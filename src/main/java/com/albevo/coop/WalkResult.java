/*
 * The three outcomes a single walking step can report.
 */
package com.albevo.coop;

/** Outcome of one walking step toward a target. */
public enum WalkResult {
    ARRIVED,
    WALKING,
    UNREACHABLE
}
