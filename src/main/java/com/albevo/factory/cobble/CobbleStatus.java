/*
 * Builds the status lines shown for the cobble factory from translation keys: a state line, an
 * output-rate line, then one line per problem in the set's iteration order.
 */
package com.albevo.factory.cobble;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.network.chat.Component;

/**
 * Status lines of the cobble factory, as translatable components.
 */
public final class CobbleStatus {

    private CobbleStatus() {}

    public static final String RUNNING = "albevo.cobble.status.running";
    public static final String STOPPED = "albevo.cobble.status.stopped";
    public static final String DISABLED = "albevo.status.disabled";
    public static final String OUTPUT = "albevo.cobble.status.output";
    public static final String PROBLEM_PREFIX = "albevo.cobble.problem.";

    /** The lang key for one problem. */
    public static String problemKey(CobbleProblem p) {
        // Locale.ROOT keeps the lowercasing independent of the server's locale; OUTPUT_FULL
        // becomes albevo.cobble.problem.output_full.
        return PROBLEM_PREFIX + p.name().toLowerCase(Locale.ROOT);
    }

    public static List<Component> lines(boolean enabled, boolean running,
                                        int perMinute, Set<CobbleProblem> problems) {
        List<Component> out = new ArrayList<>();
        // Disabled takes precedence, so running is ignored when enabled is false; the output line
        // always follows, with perMinute as its argument.
        out.add(Component.translatable(!enabled ? DISABLED : running ? RUNNING : STOPPED));
        out.add(Component.translatable(OUTPUT, perMinute));
        // One problem per line.
        for (CobbleProblem p : problems) out.add(Component.translatable(problemKey(p)));
        return out;
    }
}
