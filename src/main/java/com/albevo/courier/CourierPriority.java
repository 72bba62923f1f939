/*
 * Adjusts a courier's assignment score so that requests to the Builder's Hut outrank others while
 * a construction runs.
 */
package com.albevo.courier;

/**
 * Courier job-assignment score as a pure function.
 */
public final class CourierPriority {

    /**
     * Score bonus for a request aimed at the Builder's Hut while a
     * construction is running.
     */
    public static final int CONSTRUCTION_BONUS = 500;

    private CourierPriority() {}

    /**
     * Adjusted score for a candidate request. {@code toBuilderHut} — the
     * request targets the Builder's Hut; {@code constructionRunning} — a
     * construction is running. Only both together earn the bonus; everything
     * else is the raw base score.
     */
    public static int score(int base, boolean toBuilderHut, boolean constructionRunning) {
        // Example: base 120 becomes 620 only when both flags are true; any other combination
        // returns 120 unchanged.
        return toBuilderHut && constructionRunning ? base + CONSTRUCTION_BONUS : base;
    }
}
