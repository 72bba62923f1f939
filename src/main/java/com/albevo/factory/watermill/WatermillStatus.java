/*
 * Builds the status screen's lines as translatable components. It uses a fixed key for the state,
 * speed, capacity and load, and one key per problem. The numbers are passed as arguments for the
 * translation strings to fill in. It draws on a WatermillDriver.Reading and the problem set from
 * WatermillRules.
 */
package com.albevo.factory.watermill;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.network.chat.Component;

/**
 * The screen speaks in translation keys; the shipped strings carry the numbers.
 */
public final class WatermillStatus {

    /**
     * These keys must match entries in the translation files, or the screen shows the raw key.
     */
    public static final String RUNNING = "albevo.watermill.status.running";
    public static final String STOPPED = "albevo.watermill.status.stopped";
    public static final String DISABLED = "albevo.watermill.status.disabled";
    public static final String SPEED = "albevo.watermill.status.speed";
    public static final String CAPACITY = "albevo.watermill.status.capacity";
    public static final String LOAD = "albevo.watermill.status.load";
    public static final String PROBLEM_PREFIX = "albevo.watermill.problem.";

    private WatermillStatus() {
    }

    /**
     * Builds the key from the enum name in lowercase; for example, OVERSTRESSED becomes
     * albevo.watermill.problem.overstressed. Renaming a constant changes its key.
     */
    public static String problemKey(WatermillProblem problem) {
        return PROBLEM_PREFIX + problem.name().toLowerCase(Locale.ROOT);
    }

    /**
     * Lines come in a fixed order: state, speed, capacity, load only when enabled is
     * true, then one line per problem.
     */
    public static List<Component> lines(
            boolean enabled,
            int wheels,
            WatermillDriver.Reading reading,
            Set<WatermillProblem> problems
    ) {
        List<Component> out = new ArrayList<>();

        // When enabled is false the headline is always DISABLED. Otherwise it is RUNNING
        // or STOPPED, depending on whether the wheel speed is nonzero.
        boolean turning = reading.wheelSpeed() != 0F;
        out.add(Component.translatable(
                !enabled ? DISABLED : (turning ? RUNNING : STOPPED)
        ));

        // Shows the output shaft speed when enabled is true and the wheel speed
        // otherwise. The value is made positive and rounded, so -7.6 shows as 8.
        float displaySpeed = enabled ? reading.outputSpeed() : reading.wheelSpeed();
        out.add(Component.translatable(SPEED, Math.round(Math.abs(displaySpeed))));

        // The capacity line takes two arguments, the wheels' own capacity and the wheel count
        // passed in.
        out.add(Component.translatable(CAPACITY, reading.ownCapacity(), wheels));

        if (enabled) {
            out.add(Component.translatable(LOAD, reading.networkStress(), reading.networkCapacity()));
        }

        // Problems appear in the set's iteration order, which for the EnumSet from
        // WatermillRules.problems is declaration order.
        for (WatermillProblem problem : problems) {
            out.add(Component.translatable(problemKey(problem)));
        }

        return out;
    }
}
