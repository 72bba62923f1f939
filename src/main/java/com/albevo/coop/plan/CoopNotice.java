/*
 * Compares two citizen-to-site maps and reports, for each site, the citizens newly assigned there.
 */
package com.albevo.coop.plan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Finds changes in helper assignments by comparing the assignments before and after a pass.
 */
public final class CoopNotice {
    private CoopNotice() {}

    /**
     * Citizens whose site in {@code after} differs from the one they had in {@code before}, grouped
     * by their new site (in citizen order). A citizen moving between sites shows up at the
     * destination only; one that left its site shows up nowhere.
     */
    public static Map<Integer, List<Integer>> newlyJoined(Map<Integer, Integer> before,
                                                          Map<Integer, Integer> after) {
        Map<Integer, List<Integer>> out = new HashMap<>();
        // Iterating a TreeMap copy visits citizens in ascending id, so each site's list comes out
        // sorted. A citizen missing from before compares against null and so counts as joined.
        new TreeMap<>(after).forEach((citizen, site) -> {
            if (!site.equals(before.get(citizen)))
                out.computeIfAbsent(site, k -> new ArrayList<>()).add(citizen);
        });
        return out;
    }
}
