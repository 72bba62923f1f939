/*
 * Pure arithmetic deciding how many inputs to request for a fluid budget and when finished items
 * should be collected.
 */
package com.albevo.spout;

/**
 * Batching rules for input requests and for picking up finished items.
 */
public final class SpoutRules {
    public static final int LOAD = 16;
    public static final int MAX_REQUEST = 64;
    public static final int PICKUP_AT = 16;

    private SpoutRules() {
    }

    // How many inputs to request for the fluid budget: whole multiples of
    // LOAD, at most MAX_REQUEST, and none if not even LOAD fit.
    public static int toRequest(int budgetMb, int perItemMb) {
        if (perItemMb <= 0 || budgetMb <= 0) return 0;
        // For example, at 250 mB each, a budget of 5000 fills 20 and requests 16, a budget of
        // 20000 fills 80 and requests 64, and a budget of 3000 fills 12 and requests nothing.
        int fill = budgetMb / perItemMb;        // inputs the budget can fill
        if (fill < LOAD) return 0;             // under one load: request nothing
        return Math.min(MAX_REQUEST, fill / LOAD * LOAD);   // whole loads
    }

    /**
     * Whether finished items should be picked up: no pickup is open, some
     * items are filled, and either at least {@link #PICKUP_AT} are ready or no
     * work is left.
     */
    public static boolean shouldPickUp(int filled, boolean openPickup, boolean workLeft) {
        // An open pickup always blocks a new one. When work remains, a pickup waits until at least
        // 16 items are ready.
        if (openPickup || filled <= 0) return false;
        return filled >= PICKUP_AT || !workLeft;
    }
}
