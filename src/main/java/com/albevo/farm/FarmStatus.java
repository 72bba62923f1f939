/*
 * Builds the status lines shown for a Create farm from translation keys: a state line, a ripeness
 * line once there is a reading, then one line per problem in the set's iteration order.
 */
package com.albevo.farm;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

/** Status lines of the Create farm, as translatable components. */
public final class FarmStatus {

    public static final String STATE_PREFIX = "albevo.farm.status.";
    public static final String DISABLED = "albevo.status.disabled";
    public static final String RIPE = "albevo.farm.status.ripe";
    public static final String PROBLEM_PREFIX = "albevo.farm.problem.";

    private FarmStatus() {}

    /** The lang key of a cycle state, e.g. albevo.farm.status.outbound. */
    public static String stateKey(CycleState s) {
        return STATE_PREFIX + s.name().toLowerCase(Locale.ROOT);
    }

    /** The lang key of a problem, e.g. albevo.farm.problem.arm_stalled; shared with the tree farm. */
    public static String problemKey(Problem p) {
        return PROBLEM_PREFIX + p.name().toLowerCase(Locale.ROOT);
    }

    /** Whole percent, e.g. 0.7 gives 70. */
    static int percent(double share) {
        return (int) Math.round(share * 100);
    }

    public static List<Component> lines(CycleState state, Set<Problem> problems, boolean enabled,
                                        @Nullable ProbeReading reading, double ripeThreshold) {
        List<Component> out = new ArrayList<>();
        out.add(Component.translatable(enabled ? stateKey(state) : DISABLED));
        // Ripe share against the share that starts a run, both in percent.
        if (reading != null) {
            out.add(Component.translatable(RIPE, percent(reading.ripeFraction()), percent(ripeThreshold)));
        }
        for (Problem p : problems) out.add(Component.translatable(problemKey(p)));
        return out;
    }
}
