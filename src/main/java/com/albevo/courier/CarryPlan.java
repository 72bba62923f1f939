/*
 * Decides, without touching the world, how many items the courier may lift from the office
 * stockpile for one carry, and when a carry is finished. The courier AI calls both on every
 * decision pass.
 */
package com.albevo.courier;

/**
 * Pure planning rules for the office courier. No Minecraft types.
 */
public final class CarryPlan {

    /** Fixed batch size for unbounded (pending) carries. */
    public static final int PART = 32;

    private CarryPlan() {}

    /**
     * How many to carry now.
     *
     * <p>Pending: the office must hold a full {@link #PART}-size batch (or
     * everything left, if less) before anything is carried.
     *
     * <p>Bounded: the office must hold at least the minimum (or everything
     * left, if less); nothing is carried when it can't be met.
     */
    public static int take(int left, boolean pending, int atOffice, int minimum) {
        if (left <= 0) return 0;
        if (pending) {
            // Example: with 50 left and 20 at the office this gives 0, because min(50, 32) is 32.
            // With 40 at the office it gives 40, so the amount is not capped at PART.
            return atOffice >= Math.min(left, PART) ? Math.min(left, atOffice) : 0;
        }
        return atOffice >= Math.min(left, minimum) ? Math.min(left, atOffice) : 0;
    }

    /**
     * A reservation is finished when nothing is left to carry and no
     * pending intent feeds it.
     */
    public static boolean done(int left, boolean pending) {
        return left <= 0 && !pending;
    }
}
