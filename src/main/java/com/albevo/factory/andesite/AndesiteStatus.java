/*
 * Builds the andesite factory's status text as translatable components. It produces one state
 * line, then output and lava lines that carry their numbers as arguments, then one line per
 * problem, with each key derived from the enum name.
 */
package com.albevo.factory.andesite;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.network.chat.Component;

/**
 * The andesite factory's status report, as translation keys.
 *
 * <p>{@link #problemKey} maps each {@link AndesiteProblem} to its translation key.
 */
public final class AndesiteStatus {

    public static final String RUNNING = "albevo.andesite.status.running";
    public static final String STOPPED = "albevo.andesite.status.stopped";
    /**
     * Unlike the other keys, this one has no andesite segment.
     */
    public static final String DISABLED = "albevo.status.disabled";
    public static final String OUTPUT = "albevo.andesite.status.output";
    public static final String LAVA = "albevo.andesite.status.lava";
    /** Prefix for {@link #problemKey}; the suffix is the {@link AndesiteProblem} name, lowercased. */
    public static final String PROBLEM_PREFIX = "albevo.andesite.problem.";

    private AndesiteStatus() {
    }

    /** Translation key for one problem. */
    public static String problemKey(final AndesiteProblem problem) {
        // For example, OUTPUT_FULL gives albevo.andesite.problem.output_full; Locale.ROOT
        // keeps the lowercasing independent of the server's locale.
        return PROBLEM_PREFIX + problem.name().toLowerCase(Locale.ROOT);
    }

    /**
     * The status lines: state, output rate, lava rate, then one line per problem.
     *
     * @param perMinute      output per minute
     * @param lavaPerMinute  lava per minute
     * @param problems       current problems, one line each
     */
    public static List<Component> lines(final boolean enabled, final boolean running,
                                        final int perMinute, final int lavaPerMinute,
                                        final Set<AndesiteProblem> problems) {
        final List<Component> out = new ArrayList<>();
        // disabled takes precedence over stopped, stopped over running.
        out.add(Component.translatable(
            !enabled ? DISABLED : !running ? STOPPED : RUNNING));
        out.add(Component.translatable(OUTPUT, perMinute));
        out.add(Component.translatable(LAVA, lavaPerMinute));
        // Lines follow the iteration order of problems; for the EnumSet from
        // AndesiteRules.problems, that is the enum's declaration order.
        for (final AndesiteProblem problem : problems) {
            out.add(Component.translatable(problemKey(problem)));
        }
        return out;
    }
}
