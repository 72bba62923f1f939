/*
 * Decides which plan cells helpers may work, given the main builder's stage, height and sector.
 * classify sorts cells into FILL or SOLID, allowed maps a stage to the permitted kinds, and
 * inWindow limits cells to a height band around the main. pick combines these for one sector,
 * ordering the result by a top-layer sweep when clearing and by column chaining when building.
 * pickToShare reuses pick to hand off the far end of the busiest sector.
 */
package com.albevo.coop.plan;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Classifies each site cell into a work kind and picks the cells helpers work next.
 * Pure logic over plain data (no Minecraft types).
 */
public final class TaskPlanner {
    /** Default number of layers helpers may work away from the main's level. */
    public static final int DEFAULT_LEAD = 4;

    private TaskPlanner() {
    }

    /** Classify a cell, or null if helpers leave it alone. At or below ground it is FILL, above it SOLID. */
    public static TaskKind classify(boolean solidNonDeco, boolean hasTileData, boolean dontTouch, int y, int groundTopY) {
        if (!solidNonDeco || hasTileData || dontTouch) return null;
        // For example, with groundTopY 64, a cell at y 64 is FILL and one at y 65 is SOLID.
        return y <= groundTopY ? TaskKind.FILL : TaskKind.SOLID;
    }

    /** The work a main on {@code stage} allows helpers to do beside it. */
    public static Set<TaskKind> allowed(MainStage stage) {
        return switch (stage) {
            case CLEAR -> EnumSet.of(TaskKind.BREAK);
            case FRAME, SOLID -> EnumSet.of(TaskKind.FILL, TaskKind.SOLID);
            case OTHER -> EnumSet.noneOf(TaskKind.class);       // not a build stage
            case LATER -> EnumSet.noneOf(TaskKind.class);       // main is finishing - leave it alone
        };
    }

    /**
     * Whether a helper may work {@code c} now. BREAK cells lie at or below the main (strictly below in
     * the main's own sector) and at most {@code lead} layers down. Other cells lie at or above the main
     * (strictly above in its sector); SOLID cells at most {@code lead} layers up.
     */
    public static boolean inWindow(PlanCell c, int mainY, int lead, boolean inMainSector) {
        if (c.kind() == TaskKind.BREAK) {
            // For example, with mainY 70 and lead 4, BREAK cells outside the main's sector run
            // from y 66 to 70, but inside it from 66 to 69, which excludes the main's own layer.
            return (inMainSector ? c.y() < mainY : c.y() <= mainY) && c.y() >= mainY - lead;
        }
        if (inMainSector ? c.y() <= mainY : c.y() < mainY) return false;
        // FILL has no upper bound. With mainY 70 and lead 4 outside the main's sector, SOLID cells
        // run from y 70 to 74, and FILL cells from y 70 upward.
        return c.kind() == TaskKind.FILL || c.y() <= mainY + lead;
    }

    /**
     * Up to {@code max} cells of {@code sector} a helper may work now. When clearing, the topmost
     * layer in sweep order; otherwise FILL cells first, then the rest, each chained column by column.
     */
    public static List<PlanCell> pick(List<PlanCell> cells, MainStage stage, int mainY, SectorSplitter.Layout layout,
                                      int sector, int mainSector, int lead, int max) {
        Set<TaskKind> ok = allowed(stage);
        if (ok.isEmpty() || max <= 0) return List.of();
        List<PlanCell> open = cells.stream()
                .filter(c -> ok.contains(c.kind()))
                .filter(c -> layout.sectorOf(c.x(), c.z()) == sector)
                .filter(c -> inWindow(c, mainY, lead, sector == mainSector))
                .toList();
        if (ok.contains(TaskKind.BREAK)) {
            // In this branch open holds only BREAK cells, because CLEAR allows nothing else. If
            // there are none, top is MIN_VALUE and the filter returns an empty list.
            int top = open.stream().mapToInt(PlanCell::y).max().orElse(Integer.MIN_VALUE);
            return open.stream().filter(c -> c.y() == top).sorted(sweep(layout)).limit(max).toList();
        }
        List<PlanCell> out = new ArrayList<>(
                chain(open.stream().filter(c -> c.kind() == TaskKind.FILL).toList(), layout, max));
        if (out.size() < max) {
            out.addAll(chain(open.stream().filter(c -> c.kind() != TaskKind.FILL).toList(), layout, max - out.size()));
        }
        return out;
    }

    /**
     * Orders cells column by column, each column bottom-up: start at the lowest cell, then always go
     * to the nearest remaining column (ties broken by sweep order). At most {@code max} cells.
     */
    static List<PlanCell> chain(List<PlanCell> cells, SectorSplitter.Layout layout, int max) {
        if (cells.isEmpty() || max <= 0) return List.of();
        Comparator<PlanCell> sweep = sweep(layout);
        Map<Long, List<PlanCell>> columns = new HashMap<>();
        for (PlanCell c : cells) {
            // Puts x in the high 32 bits and z in the low 32 bits, so each (x, z) pair gets its
            // own key. The mask stops a negative z from flipping x's bits.
            long key = ((long) c.x() << 32) ^ (c.z() & 0xffffffffL);
            columns.computeIfAbsent(key, k -> new ArrayList<>()).add(c);
        }
        List<List<PlanCell>> left = new ArrayList<>();
        for (List<PlanCell> col : columns.values()) {
            col.sort(Comparator.comparingInt(PlanCell::y));
            left.add(col);
        }
        // The lowest cell is also the bottom of its own column, at distance 0, so its column is
        // always emitted first.
        PlanCell first = cells.stream().min(Comparator.comparingInt(PlanCell::y).thenComparing(sweep)).orElseThrow();
        List<PlanCell> out = new ArrayList<>();
        int x = first.x();
        int z = first.z();
        while (!left.isEmpty() && out.size() < max) {
            int best = -1;
            int bestDist = Integer.MAX_VALUE;
            for (int i = 0; i < left.size(); i++) {
                // Each column is sorted bottom-up, so its first cell is its lowest and stands for
                // the whole column when Manhattan distance is measured.
                PlanCell c = left.get(i).get(0);
                int d = Math.abs(c.x() - x) + Math.abs(c.z() - z);
                if (d < bestDist || (d == bestDist && sweep.compare(c, left.get(best).get(0)) < 0)) {
                    best = i;
                    bestDist = d;
                }
            }
            List<PlanCell> col = left.remove(best);
            for (PlanCell c : col) {
                // A column is taken whole and in order, but output stops once max is reached, so
                // the last column may be cut short.
                if (out.size() < max) out.add(c);
            }
            // The next search measures from this column's position.
            x = col.get(0).x();
            z = col.get(0).z();
        }
        return out;
    }

    /**
     * Cells to hand to another helper: of the given sectors, the one with the most open work, taken
     * from the far end of its order, at most {@code max}.
     */
    public static List<PlanCell> pickToShare(List<PlanCell> cells, MainStage stage, int mainY,
                                             SectorSplitter.Layout layout, Collection<Integer> sectors,
                                             int mainSector, int lead, int max) {
        List<PlanCell> best = List.of();
        for (int s : sectors) {
            // Each sector's eligible cells are fetched without a cap so their counts can be
            // compared. When counts are equal, the sector seen first in iteration order is kept.
            List<PlanCell> all = pick(cells, stage, mainY, layout, s, mainSector, lead, Integer.MAX_VALUE);
            if (all.size() > best.size()) best = all;
        }
        List<PlanCell> reversed = new ArrayList<>(best);
        // Reversed so the shared cells are the ones the sector's own order reaches last, such as
        // the top of its final chained column.
        Collections.reverse(reversed);
        return reversed.stream().limit(max).toList();
    }

    /**
     * Serpentine order: rows along the layout's axis, alternating direction across each row by the
     * row's parity.
     */
    static Comparator<PlanCell> sweep(SectorSplitter.Layout layout) {
        return (a, b) -> {
            int rowA = layout.alongZ() ? a.z() : a.x();
            int rowB = layout.alongZ() ? b.z() : b.x();
            if (rowA != rowB) return Integer.compare(rowA, rowB);
            int acrossA = layout.alongZ() ? a.x() : a.z();
            int acrossB = layout.alongZ() ? b.x() : b.z();
            // For example, along X, row x=0 runs by ascending z and row x=1 by descending z, so
            // consecutive rows meet at the same end.
            return (rowA & 1) == 0 ? Integer.compare(acrossA, acrossB) : Integer.compare(acrossB, acrossA);
        };
    }
}
