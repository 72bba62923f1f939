/*
 * Finds a route across water between two grid cells, using a breadth-first search over a bounded
 * window and then thinning the path into straight legs. Water is a caller-supplied test of whether
 * a cell is water. find searches a box padded by PAD on every side of both endpoints, and returns
 * null when that box has more than MAX_AREA cells, when either end is dry, or when no path
 * connects them. trim uses clear to merge steps into straight legs over water, and length sums the
 * legs.
 */
package com.albevo.boat;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public final class WaterRoute {

    /**
     * Margin of cells around the endpoints' bounding box, so a route can swing out past either
     * end.
     */
    public static final int PAD = 48;

    /**
     * For example, endpoints 100 apart on both axes give a 197 by 197 window of 38809 cells, which
     * is allowed; a gap of 230 gives 327 squared, 106929 cells, which is refused.
     */
    public static final int MAX_AREA = 320 * 320;

    @FunctionalInterface
    public interface Water {
        boolean at(int x, int z);
    }

    public record Cell(int x, int z) {}

    private WaterRoute() {}

    @Nullable
    public static List<Cell> find(Water water, Cell from, Cell to) {
        int minX = Math.min(from.x(), to.x()) - PAD;
        int minZ = Math.min(from.z(), to.z()) - PAD;
        int w = Math.abs(from.x() - to.x()) + 2 * PAD + 1;
        int d = Math.abs(from.z() - to.z()) + 2 * PAD + 1;
        // The product is taken as a long so that endpoints far apart cannot overflow int before
        // the size check.
        if ((long) w * d > MAX_AREA) return null;
        if (!water.at(from.x(), from.z()) || !water.at(to.x(), to.z())) return null;

        // -2 marks unvisited cells, -1 the start of the search
        int[] prev = new int[w * d];
        Arrays.fill(prev, -2);
        // Cells are stored row-major as x + z * w, relative to minX and minZ.
        int start = (from.x() - minX) + (from.z() - minZ) * w;
        int goal = (to.x() - minX) + (to.z() - minZ) * w;
        prev[start] = -1;

        ArrayDeque<Integer> queue = new ArrayDeque<>();
        queue.add(start);
        int[][] steps = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};
        while (!queue.isEmpty()) {
            int i = queue.poll();
            // The search is breadth-first over unit steps, so the recorded path has the fewest
            // steps; prev[goal] was already set when goal was queued.
            if (i == goal) break;
            int x = i % w;
            int z = i / w;
            for (int[] s : steps) {
                int nx = x + s[0];
                int nz = z + s[1];
                if (nx < 0 || nz < 0 || nx >= w || nz >= d) continue;
                int n = nx + nz * w;
                // The visited check comes first, so the water test runs at most once for each cell
                // that gets queued.
                if (prev[n] != -2 || !water.at(nx + minX, nz + minZ)) continue;
                prev[n] = i;
                queue.add(n);
            }
        }
        if (prev[goal] == -2) return null;

        List<Cell> path = new ArrayList<>();
        // Walks the prev links back from goal to the -1 start marker; if from equals to, the path
        // is that one cell.
        for (int i = goal; i != -1; i = prev[i]) {
            path.add(new Cell(i % w + minX, i / w + minZ));
        }
        Collections.reverse(path);
        return trim(water, path);
    }

    // Keeps only the waypoints needed so that each leg runs over water in a straight line.
    static List<Cell> trim(Water water, List<Cell> path) {
        List<Cell> out = new ArrayList<>();
        out.add(path.get(0));
        int anchor = 0;
        for (int i = 2; i < path.size(); i++) {
            if (clear(water, path.get(anchor), path.get(i))) continue;
            anchor = i - 1;
            out.add(path.get(anchor));
        }
        if (path.size() > 1) out.add(path.get(path.size() - 1));
        return out;
    }

    static boolean clear(Water water, Cell a, Cell b) {
        // Samples at half-cell steps, so cells (0, 0) to (3, 1) give 6 steps and 7 sample points,
        // starting from cell centres.
        int steps = Math.max(Math.abs(b.x() - a.x()), Math.abs(b.z() - a.z())) * 2;
        for (int s = 0; s <= steps; s++) {
            double t = steps == 0 ? 0.0 : (double) s / steps;
            double x = a.x() + 0.5 + (b.x() - a.x()) * t;
            double z = a.z() + 0.5 + (b.z() - a.z()) * t;
            // Besides the line itself, points 0.45 off it on each axis must also be water, so a
            // leg keeps almost half a block of water to either side.
            for (double[] o : new double[][]{{0, 0}, {0.45, 0}, {-0.45, 0}, {0, 0.45}, {0, -0.45}}) {
                if (!water.at((int) Math.floor(x + o[0]), (int) Math.floor(z + o[1]))) return false;
            }
        }
        return true;
    }

    public static double length(List<Cell> route) {
        // Sums the straight-line length of each leg; a route with fewer than two cells gives 0.
        double n = 0;
        for (int i = 1; i < route.size(); i++) {
            n += Math.hypot(route.get(i).x() - route.get(i - 1).x(), route.get(i).z() - route.get(i - 1).z());
        }
        return n;
    }
}
