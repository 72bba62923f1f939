/*
 * Turns readings into problems and stress capacity. Both methods are static and depend only on
 * their arguments.
 */
package com.albevo.factory.watermill;

import java.util.EnumSet;
import java.util.Set;

/**
 * The pure rules of a watermill's health.
 */
public final class WatermillRules {

    private WatermillRules() {
    }

    /**
     * Returns an EnumSet, so the problems iterate in declaration order and each appears at most
     * once.
     */
    public static Set<WatermillProblem> problems(
            boolean enabled,
            float wheelSpeed,
            boolean overstressed,
            int pendingManualBlocks
    ) {
        Set<WatermillProblem> out = EnumSet.noneOf(WatermillProblem.class);

        // Only an exact zero counts as no flow; any nonzero speed, of either sign, clears it.
        if (wheelSpeed == 0F) {
            out.add(WatermillProblem.NO_WATER_FLOW);
        }
        // Overstress is reported only while enabled is true.
        if (enabled && overstressed) {
            out.add(WatermillProblem.OVERSTRESSED);
        }
        if (pendingManualBlocks > 0) {
            out.add(WatermillProblem.MANUAL_BLOCKS_PENDING);
        }

        return out;
    }

    /**
     * Direction does not matter, because of the absolute value. For example, 3 wheels at 12.5 RPM
     * with 8 per RPM give 300.
     */
    public static int capacitySu(int turningWheels, float wheelSpeed, float capacityPerRpmPerWheel) {
        return Math.round(turningWheels * Math.abs(wheelSpeed) * capacityPerRpmPerWheel);
    }
}
