/*
 * Pure decision for BuilderHutPickup.check, with no world access.
 */
package com.albevo.ai;

/**
 * When to ask for a builder hut pickup: once the used slots reach the given
 * share of all slots, there is something to take and the hut's pickup
 * priority is above zero.
 */
public final class HutPickupRule {

    private HutPickupRule() {
    }

    public static boolean shouldRequest(final int usedSlots, final int totalSlots,
                        final int takeable, final int pickUpPriority, final double share) {
        if (share <= 0 || pickUpPriority <= 0 || totalSlots <= 0 || takeable <= 0) {
            return false;
        }
        // Example: share 0.75 with 27 slots needs ceil(20.25) = 21 used slots.
        return usedSlots >= Math.ceil(share * totalSlots);
    }
}
