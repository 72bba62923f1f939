/*
 * Tests whether a target block is within a citizen's working reach, and picks the lowest reachable
 * cell from a collection.
 */
package com.albevo.coop.plan;

import java.util.function.Function;

import org.jetbrains.annotations.Nullable;

/**
 * Can a citizen standing at (sx,sy,sz) reach a target? Checks a horizontal radius and a vertical
 * range up and down.
 */
public final class Reach {
    /** Horizontal blocks a citizen can act over. */
    public static final int FLAT = 6;
    /** Blocks up it can reach. */
    public static final int UP = 5;
    /** Blocks down it can reach. */
    public static final int DOWN = 3;

    private Reach() {}

    public static boolean within(int sx, int sy, int sz, int tx, int ty, int tz) {
        int dx = tx - sx, dz = tz - sz, dy = ty - sy;
        // Horizontally the target must lie within a circle of radius 6, checked by squared
        // distance. Vertically it may be up to 5 above or 3 below, so dy -4 fails.
        return dx * dx + dz * dz <= FLAT * FLAT && dy <= UP && dy >= -DOWN;
    }

    /**
     * Of {@code cells}, the LOWEST one reachable from (sx,sy,sz). Returns null if none is in reach.
     */
    @Nullable
    public static <T> T pickInReach(Iterable<T> cells, Function<T,
            int[]> pos, int sx, int sy, int sz) {
        // Starting bestY at the maximum int lets the first reachable cell always win.
        T best = null;
        int bestY = Integer.MAX_VALUE;
        for (T c: cells) {
            // pos must return x, y and z in that order for a cell.
            var p = pos.apply(c);
            // strict < keeps the FIRST cell at equal height.
            if (p[1] < bestY && within(sx, sy, sz, p[0], p[1], p[2])) {
                best = c;
                bestY = p[1];
            }
        }
        return best;
    }
}
