/*
 * Turns the factory's state into translatable text components: a state line, an output line, a
 * zinc line and one line per problem.
 */
package com.albevo.factory.alloy;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.network.chat.Component;

/** Status lines of the alloy factory. */
public final class AlloyStatus {

    private AlloyStatus() {}

    public static final String RUNNING = "albevo.alloy.status.running";

    public static final String STOPPED = "albevo.alloy.status.stopped";
    public static final String DISABLED = "albevo.status.disabled";
    public static final String OUTPUT = "albevo.alloy.status.output";
    public static final String ZINC_ON = "albevo.alloy.status.zinc_on";
    public static final String ZINC_OFF = "albevo.alloy.status.zinc_off";

    public static final String PROBLEM_PREFIX = "albevo.alloy.problem.";

    public static String problemKey(AlloyProblem problem) {
        // Example: OUTPUT_FULL gives the prefix followed by "output_full"; lowercasing with
        // Locale.ROOT keeps the key the same under any default locale.
        return PROBLEM_PREFIX + problem.name().toLowerCase(Locale.ROOT);
    }

    /** Status, output per minute, zinc mode and one line per current problem. */
    public static List<Component> lines(boolean enabled, boolean running, int perMinute, boolean zinc,
                                        Set<AlloyProblem> problems) {
        List<Component> out = new ArrayList<>();
        // Disabled outranks stopped, which outranks running, so a disabled factory shows disabled
        // even while running is true.
        out.add(Component.translatable(!enabled ? DISABLED : !running ? STOPPED : RUNNING));
        out.add(Component.translatable(OUTPUT, perMinute));
        out.add(Component.translatable(zinc ? ZINC_ON : ZINC_OFF));
        // Lines follow the set's iteration order, which for an EnumSet is declaration order.
        for (AlloyProblem problem : problems) {
            out.add(Component.translatable(problemKey(problem)));
        }
        return out;
    }
}
