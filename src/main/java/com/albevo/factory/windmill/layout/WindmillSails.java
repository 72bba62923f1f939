/*
 * Generates the sail cells of four arms as offsets from the hub and derives the blade speed from
 * how many there are. WindmillLayout adds these offsets to the hub position in the sail plane.
 */
package com.albevo.factory.windmill.layout;

import java.util.ArrayList;
import java.util.List;

/**
 * One sail cell relative to the hub: {@code u} across, {@code v} up.
 * {@code spar} marks the first column of each arm.
 */
public record WindmillSails(int u, int v, boolean spar) {

    /** Four arms, each {@code width} wide and {@code length} long from the hub
     *  at (0,0), each arm rotated a further 90° from the previous. */
    public static List<WindmillSails> of(int width, int length) {
        List<WindmillSails> out = new ArrayList<>();
        for (int q = 0; q < 4; q++) {
            for (int a = 0; a < width; a++) {
                for (int r = 1; r <= length; r++) {
                    int u = a, v = r;
                    // Example: a = 1, r = 3 in arm q = 2 goes (1,3) → (3,-1) → (-1,-3). The arms
                    // end up in separate quadrant strips, so no cell repeats.
                    for (int k = 0; k < q; k++) {   // 90° steps: (u,v) -> (v,-u)
                        int t = u;
                        u = v;
                        v = -t;
                    }
                    // After rotation the a == 0 column lies on an axis through the hub, so the
                    // spars form a cross.
                    out.add(new WindmillSails(u, v, a == 0));
                }
            }
        }
        return out;
    }

    /** Number of cells in {@link #of} plus the hub. */
    public static int count(int width, int length) {
        // of never yields (0,0), so the hub plus 4·width·length is exact; width 2 and length 6
        // give 49.
        return 4 * width * length + 1;
    }

    /** Blade speed from sail count: one rpm per 8 sails, clamped to 1..16. */
    public static int rpm(int sails) {
        // Uses integer division: 49 gives 6, fewer than 16 sails gives the floor of 1, and 128 or
        // more gives the cap of 16.
        return Math.max(1, Math.min(16, sails / 8));
    }
}
