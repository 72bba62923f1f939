/*
 * Chooses the cheapest ride through one pickup post and one drop post, then tests it against
 * walking, using plain geometry on block coordinates with no world access. plan scores every
 * pickup/drop pair. unknownWalk gives a fallback walk estimate when no path is known.
 * rideBeatsWalk compares a plan's cost with a walk cost passed in, so plan must run first and its
 * result be handed over.
 */
package com.albevo.horse;

import java.util.List;

/**
 * Decides whether a trip is worth riding: picks the pickup and drop post pair that makes a ride
 * cheapest and compares it against walking.
 *
 * <p>All costs are in walk-equivalent units: walking a block costs one point and each block of
 * height difference on foot costs two.
 */
public final class HorseRoute {

    /** The shortest trip (flat blocks) considered for riding. */
    public static final int MIN_TRIP = 40;
    /** The shortest ride between two posts worth taking. */
    public static final int MIN_RIDE = 24;
    /** Cost per block ridden. */
    public static final double RIDE_COST = 0.5;
    /** Fixed cost of mounting and dismounting. */
    public static final double MOUNT_COST = 10.0;
    /** Cost per block of height difference on foot. */
    public static final double STAIRS_COST = 2.0;
    /** How much cheaper a ride must be than the walk before it is taken. */
    public static final double MARGIN = 10.0;
    /** Factor applied to the straight-line distance to estimate a walk with no known path. */
    public static final double DETOUR = 1.4;

    private HorseRoute() {
    }

    /** A block position. */
    public record Point(int x, int y, int z) {
    }

    /**
     * The cheapest ride found and the pair of posts it uses.
     *
     * @param from index of the pickup post
     * @param to   index of the drop post
     * @param cost walk-equivalents of walking to the pickup, riding, and walking on from the drop
     */
    public record Plan(int from, int to, double cost) {
    }

    /**
     * The cheapest ride from {@code origin} to {@code dest} through one pickup and one drop post.
     * Null if the trip is too short or no pair of posts gives a long enough ride.
     */
    public static Plan plan(final List<Point> pickups,
                            final List<Point> drops,
                            final Point origin,
                            final Point dest) {
        // Height is not counted here, so a trip under 40 flat blocks returns null however steep it
        // is.
        if (flat(origin, dest) < MIN_TRIP) {
            return null;
        }
        Plan best = null;
        for (int f = 0; f < pickups.size(); f++) {
            final Point a = pickups.get(f);
            // reach is computed once per pickup and reused for every drop: origin (0,64,0) to
            // pickup (30,66,40) gives 50 flat plus 2 × 2 = 54.
            final double reach = flat(origin, a) + STAIRS_COST * Math.abs(a.y() - origin.y());
            for (int t = 0; t < drops.size(); t++) {
                final Point b = drops.get(t);
                // Only the flat distance between posts is charged; height between pickup and drop
                // costs nothing.
                final double ride = flat(a, b);
                if (ride < MIN_RIDE) {
                    continue;
                }
                // Continuing the example, a drop at (30,66,140) gives a ride of 100, and a dest of
                // (30,64,150) adds 10 flat plus 4 for height: 54 + 10 + 50 + 14 = 128.
                final double cost = reach + MOUNT_COST + RIDE_COST * ride
                    + flat(b, dest) + STAIRS_COST * Math.abs(dest.y() - b.y());
                // Strict less-than keeps the earliest pair on a tie, pickup order first; if either
                // list is empty, no pair is scored and the result is null.
                if (best == null || cost < best.cost()) {
                    best = new Plan(f, t, cost);
                }
            }
        }
        return best;
    }

    /** Estimated walking cost between two points when no path is known. */
    public static double unknownWalk(final Point origin, final Point dest) {
        // A straight-line gap of 100 flat blocks is estimated at 140.
        return DETOUR * flat(origin, dest);
    }

    /** Whether riding {@code plan} beats {@code walk} by more than the margin. */
    public static boolean rideBeatsWalk(final Plan plan, final double walk) {
        // A null plan always gives false; with the cost of 128 above, riding wins only if the walk
        // exceeds 138, and a walk of exactly 138 stays on foot.
        return plan != null && plan.cost() + MARGIN < walk;
    }

    /** Horizontal straight-line distance, ignoring height. */
    static double flat(final Point a, final Point b) {
        final double x = a.x() - b.x();
        final double z = a.z() - b.z();
        // y is ignored because callers charge height separately through STAIRS_COST.
        return Math.sqrt(x * x + z * z);
    }
}
