/*
 * Builds the translatable status lines a gravel wash plant shows, and holds the keys they use.
 * lines() always returns a state line and an output line first, then one line per reported
 * problem, in the set's iteration order. problemKey() derives each problem key from the enum
 * constant's name.
 */
package com.albevo.factory.wash;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.network.chat.Component;

/**
 * Translation keys and status lines for the Gravel Wash Plant. Problem keys are
 * built from {@link #PROBLEM_PREFIX} and the {@link WashProblem} name.
 */
public final class WashStatus {

    public static final String WASHING = "albevo.wash.status.washing";
    public static final String CRUSHING_ONLY = "albevo.wash.status.crushing_only";
    public static final String STOPPED = "albevo.wash.status.stopped";
    public static final String DISABLED = "albevo.status.disabled";
    public static final String OUTPUT = "albevo.wash.status.output";
    public static final String PROBLEM_PREFIX = "albevo.wash.problem.";

    private WashStatus() {}

    /** Translation key for a failed readiness check. */
    public static String problemKey(final WashProblem p) {
        // Lower-cases with Locale.ROOT so the key never depends on the server's default locale; a
        // constant FOO_BAR gives albevo.wash.problem.foo_bar.
        return PROBLEM_PREFIX + p.name().toLowerCase(Locale.ROOT);
    }

    /** Status lines for a gravel wash plant: the state line, the output line and one line per problem. */
    public static List<Component> lines(final boolean enabled, final boolean running, final boolean washing,
                                        final int perMinute, final Set<WashProblem> problems) {
        final List<Component> out = new ArrayList<>();
        // Disabled outranks stopped, and stopped outranks the washing flag, so a disabled plant
        // reads as disabled even when running and washing are true.
        out.add(Component.translatable(!enabled ? DISABLED
                : !running ? STOPPED
                : washing ? WASHING : CRUSHING_ONLY));
        out.add(Component.translatable(OUTPUT, perMinute));
        for (final WashProblem p : problems) {
            out.add(Component.translatable(problemKey(p)));
        }
        return out;
    }
}
