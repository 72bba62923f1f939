/*
 * Builds the status lines shown for a tree farm from translation keys: a state line, a line with
 * grown trees against the plots and the share that starts a run, a sapling line naming who
 * replants, a warning when saplings are needed, then one line per problem, worded as for the
 * Create farm.
 */
package com.albevo.farm;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.network.chat.Component;

/** Status lines of the tree farm, as translatable components. */
public final class TreeFarmStatus {

    public static final String STATE_PREFIX = "albevo.treefarm.status.";
    public static final String GROWN = "albevo.treefarm.status.grown";
    public static final String SAPLINGS = "albevo.treefarm.status.saplings";
    public static final String NEEDS_SAPLINGS = "albevo.treefarm.status.needs_saplings";
    public static final String DEPLOYERS = "albevo.treefarm.replant.deployers";
    public static final String LUMBERJACK = "albevo.treefarm.replant.lumberjack";

    private TreeFarmStatus() {}

    /**
     * @param deployers     the arm replants (level 2 on)
     * @param needsSaplings saplings are short and none are at hand
     */
    public static List<Component> lines(CycleState state, Set<Problem> problems, boolean enabled,
                                        TreeFarmDriver.Extra extra, double ripeThreshold, boolean deployers,
                                        boolean needsSaplings) {
        List<Component> out = new ArrayList<>();
        out.add(Component.translatable(enabled ? STATE_PREFIX + state.name().toLowerCase(Locale.ROOT)
                : FarmStatus.DISABLED));
        out.add(Component.translatable(GROWN, extra.grown(), extra.plots(), FarmStatus.percent(ripeThreshold)));
        // Saplings aboard and in the hut, and who plants them.
        out.add(Component.translatable(SAPLINGS, extra.saplingsAboard() + extra.saplingsInBuilding(),
                Component.translatable(deployers ? DEPLOYERS : LUMBERJACK)));
        if (needsSaplings) out.add(Component.translatable(NEEDS_SAPLINGS));
        for (Problem p : problems) out.add(Component.translatable(FarmStatus.problemKey(p)));
        return out;
    }
}
