/*
 * Decides from a worker's foot offset to its target whether the spot is close enough to work from
 * (accepts) or clearly too far (offSite); the two tests are independent, so an offset such as (5,
 * 0, 0) passes neither.
 */
package com.albevo.ai;

/**
 * Where a worker may stand to reach a target, expressed as the foot offset from the target.
 */
public final class StandRule {

    /** Max horizontal {@code |dx|+|dz|} for a stand above the target. */
    public static final int UNDER_REACH = 3;
    /** Max combined {@code |dx|+|dz|+|dy|} that is always on site. */
    public static final int CLOSE = 4;
    /** Max rise (blocks) above the target for a stand within {@link #UNDER_REACH}. */
    public static final int UNDER_HEIGHT = 8;

    private StandRule() {}

    /**
     * Whether a foot offset {@code (dx, dy, dz)} from the target counts as on site.
     *
     * <p>A leaf floor rejects every offset, and so does standing directly above or below the target
     * ({@code dx == 0 && dz == 0}).
     */
    public static boolean accepts(int dx, int dy, int dz, boolean leafFloor) {
        // An offset like (0, 3, 0) is rejected here even though it would pass the closeness test
        // below.
        if (leafFloor || (dx == 0 && dz == 0)) {
            return false;
        }
        int horizontal = Math.abs(dx) + Math.abs(dz);
        if (horizontal + Math.abs(dy) <= CLOSE) {
            return true;
        }
        // Example: (2, 5, 1) has horizontal 3 and total 8, too far for CLOSE, but a rise of 5
        // within UNDER_REACH accepts it; (2, -5, 1) is rejected because dy must be positive.
        return horizontal <= UNDER_REACH && dy > 0 && dy <= UNDER_HEIGHT;
    }

    /**
     * Whether the offset is more than 6 blocks away both horizontally (largest axis) and vertically.
     */
    public static boolean offSite(int dx, int dy, int dz) {
        int dist = Math.max(Math.abs(dx), Math.abs(dz));
        // Both axes must exceed 6, so (10, 0, 0) is not off site.
        return dist > 6 && Math.abs(dy) > 6;
    }
}
