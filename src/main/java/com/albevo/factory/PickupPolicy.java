/*
 * Decides, from slot counts alone and with no world access, whether a factory should open a pickup
 * request, and caps the priority that request gets.
 */
package com.albevo.factory;

/**
 * Pure policy deciding when a factory asks for its stock to be picked up, and at
 * which priority.
 */
public final class PickupPolicy {

    /** Highest priority a factory pickup request is given. */
    public static final int PRODUCER_PRIORITY = 2;

    private PickupPolicy() {}

    /** Whether to request a pickup: none is open, something is stored, and enough is stored. */
    public static boolean shouldRequest(
            int usedSlots,
            int totalSlots,
            boolean openPickup,
            boolean anyItemsEnough) {
        // Example: with 27 slots, 14 used gives 28 >= 27, so it requests; 10 used gives 20 < 27
        // with 17 free, so it waits.
        if (openPickup || usedSlots <= 0) return false;
        if (anyItemsEnough) return true;
        // Otherwise only once half the slots are used, or fewer than four are free.
        return usedSlots * 2 >= totalSlots || totalSlots - usedSlots < 4;
    }

    /** Pickup priority for the request, capped at {@link #PRODUCER_PRIORITY}. */
    public static int priority(int buildingPriority) {
        // Example: building priority 5 becomes 2, while 1 stays 1.
        return Math.min(buildingPriority, PRODUCER_PRIORITY);
    }
}
