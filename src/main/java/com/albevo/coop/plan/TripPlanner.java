/*
 * Selects and orders the cells for a helper's next trip, preferring cells it already carries items
 * for, and provides two closeness tests between cells.
 */
package com.albevo.coop.plan;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * Chooses the cells a helper works on its next trip.
 */
public final class TripPlanner {
    private TripPlanner() {}

    /**
     * The cells for the next trip: those whose item is carried, or that need no lacking item,
     * carried ones first, at most {@code batch}.
     */
    public static List<PlanCell> plan(List<PlanCell> candidates, Predicate<PlanCell> carried,
                                      Predicate<PlanCell> needsLackingItem, int batch) {
        // Cells that need an item the helper lacks are dropped unless they are already carried.
        // The rest keep their candidate order within each group.
        return carriedFirst(candidates.stream()
                .filter(c -> carried.test(c) || !needsLackingItem.test(c))
        .toList(), carried, batch);
    }

    /**
     * Carried cells first, then the rest, each keeping their order; capped at {@code batch}.
     */
    public static List<PlanCell> carriedFirst(List<PlanCell> candidates, Predicate<PlanCell> carried,
                                              int batch) {
        List<PlanCell> first = new ArrayList<>();
        List<PlanCell> rest = new ArrayList<>();
        for (var c : candidates) (carried.test(c) ? first : rest).add(c);
        first.addAll(rest);
        // For example, batch 3 with carried [b] and rest [a, c, d] gives [b, a, c].
        return first.subList(0, Math.min(batch, first.size()));
    }

    /**
     * True when two cells are at most 2 blocks apart horizontally (Manhattan) and 4 vertically.
     */
    public static boolean sameSpot(PlanCell a, PlanCell b) {
        // For example, (0,0,0) and (1,3,1) match: the horizontal distance is 1+1=2 and the
        // vertical distance is 3.
        return Math.abs(a.x() - b.x()) + Math.abs(a.z() - b.z()) <= 2 && Math.abs(a.y() - b.y()) <= 4;
    }

    /**
     * True when two cells are on the same layer and at most 2 blocks apart horizontally (Manhattan).
     */
    public static boolean near(PlanCell a, PlanCell b) {
        // Stricter than sameSpot because the layers must match exactly, so (0,0,0) and (1,1,1) are
        // not near.
        return a.y() == b.y() && Math.abs(a.x() - b.x()) + Math.abs(a.z() - b.z()) <= 2;
    }

}
