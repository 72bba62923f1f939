/*
 * Restocks an input using a hysteresis band: it requests when stock drops below a low mark, and
 * the request size fills it back up to the target, rounded to whole stacks.
 */
package com.albevo.factory;

/**
 * Pure math deciding when a factory input is restocked and how much is requested.
 */
public final class RefillPolicy {
    /** Size of one stack. */
    private static final int STACK = 64;

    /** Hysteresis band: `below` is the restock line, `upTo` the fill target. */
    public record Refill(int below, int upTo) {
        public Refill {
            // The check runs in the compact constructor, so every Refill that exists satisfies 0 <
            // below < upTo.
            if (below <= 0 || upTo <= below) {
                throw new IllegalArgumentException(
                        "Refill needs 0 < below < upTo, got " + below + ", " + upTo);
            }
        }
    }

    private RefillPolicy() {}

    /** Actively request only when stock sits below the low-water mark and nothing is pending. */
    public static boolean shouldRequest(int stock, boolean openRequest, Refill refill) {
        return !openRequest && stock < refill.below;
    }

    /** Request size: what is missing up to `upTo`, at least one, rounded up to whole stacks. */
    public static int count(int stock, Refill refill) {
        // Negative stock counts as zero, and stock at or above upTo still yields 1. Example: upTo
        // 100 with stock 30 gives 70, rounded up to 128; stock 120 gives 1, rounded up to 64.
        int missing = Math.max(1, refill.upTo - Math.max(0, stock));
        return ((missing + STACK - 1) / STACK) * STACK;
    }

    /** Caps a request count at one stack. */
    public static int minCount(int count) {
        return Math.min(count, STACK);
    }
}
