/*
 * Decides whether a walker should ride the lift and between which stops. Every pair of a boardable
 * stop and a different leavable stop is priced as the flat walk and stairs to the first, a
 * boarding charge, a per-block climb and the walk on from the second, and the cheapest pair wins.
 * The shorter plan overloads fill in no cabin height, no half-height rule and Pace.GUESS. Callers
 * set a plan against walkCost or remainingWalkCost through rideBeatsWalk, which asks for MARGIN of
 * savings.
 */
package com.albevo.lift;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public final class LiftRoute {

    /** A height gap under this is not worth a ride. */
    public static final int MIN_CLIMB = 3;
    /** Cost of waiting and boarding, in blocks of walking. */
    public static final double BOARDING_COST = 15.0;
    /** Riding cost per block of climb. */
    public static final double CLIMB_COST = 0.20;
    /** Walking cost per block of height difference to or from a stop. */
    public static final double STAIRS_COST = 4.0;
    /** One block of climb costs this much walking (see {@link #walkCost}). */
    public static final double UPHILL_COST = 3.0;
    /** The ride must beat walking by at least this, so nobody rides for a block saved. */
    public static final double MARGIN = 5.0;
    /** Climbs at least this high must be ridden rather than walked. */
    public static final int MUST_RIDE_CLIMB = 20;

    private LiftRoute() {}

    /** Whether the upward climb from oy to dy is too high to walk (see {@link #MUST_RIDE_CLIMB}). */
    public static boolean mustRide(int oy, int dy) {
        // Only upward climbs count: a descent gives a negative difference and never forces a ride.
        return dy - oy >= MUST_RIDE_CLIMB;
    }

    /** The floor's name — stories counted up from 1F, basements counted down from B1. */
    public static String name(int floor) {
        // For example, floor 0 is named 1F, floor 4 is 5F and floor -2 is B2.
        return floor >= 0 ? (floor + 1) + "F" : "B" + (-floor);
    }

    /** A stop: which floor, and where you stand on it. The flags say whether it may be
     *  boarded from and left at. */
    public record Stop(int floor, int x, int y, int z, boolean entry, boolean exit) {
        public Stop(int floor, int x, int y, int z) { this(floor, x, y, z, true, true); }
    }

    /**
     * from and to are indexes into the stops list passed to plan, not floor numbers.
     */
    public record Plan(int from, int to, double cost) {}

    /** The cheapest ride from origin to destination, or null for a short climb. Callers must
     *  require its cost to beat the walking alternative by MARGIN. */
    public static Plan plan(List<Stop> stops, int ox, int oy, int oz, int dx, int dy, int dz) {
        return plan(stops, ox, oy, oz, dx, dy, dz, null);
    }

    /** With the cabin's current height: the ride also costs fetching the cabin to the stop. */
    public static Plan plan(List<Stop> stops, int ox, int oy, int oz, int dx, int dy, int dz,
                            @Nullable Integer cabinY) {
        return plan(stops, ox, oy, oz, dx, dy, dz, cabinY, false);
    }

    /** The climb and boarding costs a plan is priced with. */
    public record Pace(double climb, double boarding) {
        /** The default pace, from the fixed cost constants. */
        public static final Pace GUESS = new Pace(LiftRoute.CLIMB_COST, LiftRoute.BOARDING_COST);
    }

    /** With mostOfTheClimb set, only rides that cover at least half the height are considered. */
    public static Plan plan(List<Stop> stops, int ox, int oy, int oz, int dx, int dy, int dz,
                            @Nullable Integer cabinY, boolean mostOfTheClimb) {
        return plan(stops, ox, oy, oz, dx, dy, dz, cabinY, mostOfTheClimb, Pace.GUESS);
    }

    /** The cheapest ride priced at the given pace. */
    public static Plan plan(List<Stop> stops, int ox, int oy, int oz, int dx, int dy, int dz,
                            @Nullable Integer cabinY, boolean mostOfTheClimb, Pace pace) {
        // The height test works in both directions; null also comes back when no stop pair passes
        // the filters below.
        if (Math.abs(dy - oy) < MIN_CLIMB) return null;
        Plan best = null;
        for (int f = 0; f < stops.size(); f++) {
            Stop in = stops.get(f);
            if (!in.entry()) continue;                               // exit-only stops
            // Walking to the stop costs its flat distance plus STAIRS_COST per block of height
            // between origin and stop.
            double enter = flat(ox, oz, in.x(), in.z()) + STAIRS_COST * Math.abs(in.y() - oy);
            // bringing the cabin to the boarding stop
            double fetch = cabinY == null ? 0
                    : pace.climb() * Math.abs(cabinY - in.y());
            // With no cabin height and GUESS this is 15; with the cabin at y 40 and the stop at y
            // 10, fetch is 0.2 × 30 = 6 and board is max(21, 15) = 21.
            double board = Math.max(fetch + BOARDING_COST, pace.boarding());
            for (int t = 0; t < stops.size(); t++) {
                Stop out = stops.get(t);
                if (t == f || !out.exit()) continue;
                if (Math.abs(out.y() - in.y()) < MIN_CLIMB) continue; // the ride must be a real climb
                // the walks to and from the stops may cover at most half the height
                if (mostOfTheClimb && 2 * (Math.abs(in.y() - oy) + Math.abs(dy - out.y()))
                        > Math.abs(dy - oy)) continue;
                double leave = flat(dx, dz, out.x(), out.z()) + STAIRS_COST * Math.abs(dy - out.y());
                // From (0,0,0) to (0,20,0), boarding at (3,0,4) and leaving at (0,20,0): enter 5,
                // board 15, climb 0.2 × 20 = 4, leave 0, total 24.
                double cost = enter + board + pace.climb() * Math.abs(out.y() - in.y()) + leave;
                // The comparison is strict, so on a tie the pair found first is kept.
                if (best == null || cost < best.cost()) best = new Plan(f, t, cost);
            }
        }
        return best;
    }

    /** What a walk costs: its length plus a penalty per block climbed. */
    public static double walkCost(double length, int uphill) {
        // Downhill is never credited; length 10 with 4 blocks up costs 10 + 12 = 22.
        return length + UPHILL_COST * Math.max(0, uphill);
    }

    /** What walking the rest of a path costs, from index next on, given the path's heights. */
    public static double remainingWalkCost(int[] ys, int next) {
        // next is clamped into 0..ys.length, so an out-of-range index gives an empty or whole
        // remainder instead of failing.
        int from = Math.max(0, Math.min(next, ys.length));
        int up = 0;
        // The rise into index from is counted too: for ys {0,2,5,4} and next 2, up is 3, the
        // length is 2 and the cost is 2 + 9 = 11.
        for (int i = Math.max(1, from); i < ys.length; i++) up += Math.max(0, ys[i] - ys[i - 1]);
        return walkCost(ys.length - from, up);
    }

    public static boolean rideBeatsWalk(Plan plan, double walk) {
        // A null plan never wins; a plan costing 24 beats a walk of 30 because 29 is less than 30.
        return plan != null && plan.cost() + MARGIN < walk;
    }

    /** Whether a walk ending at endY stopped too far from the destination height. */
    public static boolean heightStopsWalk(int endY, int destY) {
        // A height gap of three blocks or more counts as stopped too far away, in either
        // direction.
        return Math.abs(endY - destY) >= 3;
    }

    /** Whether the exit point is nearer the destination than the walk's point. */
    public static boolean exitNearer(int ex, int ey, int ez, int wx, int wy, int wz,
                                     int dx, int dy, int dz) {
        return distSq(ex, ey, ez, dx, dy, dz) < distSq(wx, wy, wz, dx, dy, dz);
    }

    private static double distSq(int ax, int ay, int az, int bx, int by, int bz) {
        // The points are only compared, so squared distances are enough and no square root is
        // taken.
        double x = ax - bx, y = (ay - by) * 4.0, z = az - bz;
        return x * x + y * y + z * z;  // height differences weigh four times
    }

    private static double flat(int ax, int az, int bx, int bz) {
        // Height is ignored here; stair cost is added separately by the callers in plan.
        double x = ax - bx, z = az - bz;
        return Math.sqrt(x * x + z * z);
    }
}
