/*
 * Pure cost arithmetic for a boat trip, counted in the same units as blocks walked. estimate adds
 * the two walks on foot (flat distance plus a charge for height), the fixed boarding cost and a
 * straight row between boarding and landing. It keeps the walking part apart so withWater can
 * later put the measured length of the real water route in place of the straight row. beatsWalk
 * then compares either figure with the walk's cost, which comes from a known path or, without one,
 * from unknownWalk.
 */
package com.albevo.boat;

/**
 * Weighs a boat trip against walking, and ranks the colony's pickup and landing moorings.
 *
 * <p>Kept free of the world and the minecraft namespace, so it loads with no game running and can be
 * exercised in a unit test. The water route itself is found elsewhere; this only weighs it.</p>
 */
public final class BoatRoute {
    /** A trip over a shorter flat distance than this is walked without weighing any boat. */
    public static final int MIN_TRIP = 24;

    /** The fixed cost of a trip: boarding, casting off and stepping ashore. */
    public static final double BOARD_COST = 8.0;

    /** The cost of one block rowed. */
    public static final double ROW_COST = 0.6;

    /** The cost of one block swum on the walking path. */
    public static final double SWIM_COST = 3.0;

    /** The cost of one block of height climbed or descended on foot. */
    public static final double STAIRS_COST = 2.0;

    /** How much cheaper the boat must be than the walk before it is taken. */
    public static final double MARGIN = 6.0;

    /** The factor on the straight-line distance used as the walk when no path to the goal is known. */
    public static final double DETOUR = 1.6;

    private BoatRoute() {}

    public record Point(int x, int y, int z) {}

    /**
     * One pairing of a pickup {@code from} and a drop {@code to}: its estimated {@code cost}, and the
     * walking part of it, {@code land}.
     */
    public record Option(int from, int to, double cost, double land) {
        /** The cost once the water really rowed is known. */
        public double withWater(double water) {
            // Only the rowed part changes from the estimate: for example, land 74 and 80 blocks of
            // water give 74 + 8 + 0.6·80 = 130.
            return land + BOARD_COST + ROW_COST * water;
        }
    }

    /**
     * What boarding at {@code board} and landing at {@code land} costs: the walk to the boarding spot,
     * the walk from the landing to the destination, and a straight row between the two.
     */
    public static Option estimate(int from, int to, Point origin, Point board, Point land, Point dest) {
        // For example, origin (0,64,0) and board (0,66,30) give 30 + 2·2 = 34, and land (60,64,30)
        // with dest (60,64,70) give 40, so walking is 74. The row of 60 blocks then makes the cost
        // 74 + 8 + 36 = 118.
        double walking = flat(origin, board) + STAIRS_COST * Math.abs(board.y() - origin.y())
                + flat(land, dest) + STAIRS_COST * Math.abs(dest.y() - land.y());
        return new Option(from, to, walking + BOARD_COST + ROW_COST * flat(board, land), walking);
    }

    /** The walk, when the pathfinder has no path reaching the destination to read. */
    public static double unknownWalk(Point origin, Point dest) {
        // For example, a goal 50 flat blocks away counts as an 80-block walk.
        return DETOUR * flat(origin, dest);
    }

    /** Whether the boat is better than walking, by more than the estimate can be trusted. */
    public static boolean beatsWalk(double boat, double walk) {
        // The comparison is strict: a boat costing 100 needs a walk above 106, so a walk of
        // exactly 106 stays on foot.
        return boat + MARGIN < walk;
    }

    /**
     * The horizontal distance only; y is ignored, so a climb costs nothing here.
     */
    static double flat(Point a, Point b) {
        double dx = a.x() - b.x();
        double dz = a.z() - b.z();
        return Math.sqrt(dx * dx + dz * dz);
    }
}
