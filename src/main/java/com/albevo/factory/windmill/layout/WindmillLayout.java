/*
 * Builds, once per level, the read-only list of cells that make up a windmill, reading every size
 * from the Spec row for that level. The constructor runs build, which writes each part into a map
 * keyed by position in a fixed order: ground, base, tower, decks, roof, sails, then drive train. A
 * later part at a taken position therefore replaces the earlier one. WindmillSails supplies the
 * sail offsets and the blade speed, and the accessors only scan the finished list. Coordinates are
 * relative to the lower gearbox at (0,0,0), and the placer adds them to a world position.
 */
package com.albevo.factory.windmill.layout;

import com.albevo.farm.layout.Facing;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Block layout of the windmill for levels 1..{@link #MAX_LEVEL}: a square base,
 * a tower with a stepped roof, sails on the -Z side and a drive train running
 * down the tower and out to the output shaft at {@link #OUTPUT_X}. All sizes
 * come from {@link #SPECS}.
 */
public final class WindmillLayout {

    /** The largest defined level. */
    public static final int MAX_LEVEL = 3;
    /**
     * The y of the ground layer that build lays under every other part.
     */
    public static final int FLOOR_Y = -1;
    /**
     * The x of the last shaft of the drive run, the cell output() looks up.
     */
    public static final int OUTPUT_X = -6;
    private static final int CLUTCH_X = -2;

    /**
     * Per-level spec.
     *
     * @param base        radius of the base wall ring
     * @param baseHeight  blocks of base wall
     * @param tower       radius of the tower wall ring
     * @param hub         height of the hub and the upper drive shaft
     * @param sailWidth   width of each sail arm
     * @param sailLength  length of each sail arm from the hub
     * @param roofSteps   layers per roof ring, outermost ring first
     * @param style       material and decoration style, 0..2
     */
    public record Spec(int base, int baseHeight, int tower, int hub,
                       int sailWidth, int sailLength, int[] roofSteps, int style) {}

    /**
     * Indexed by level minus one, so level 1 reads SPECS[0]. Record accessors hand out these same
     * roofSteps arrays, so writing into one would change that level for every later layout.
     */
    private static final Spec[] SPECS = {
        // level 1
        new Spec(3, 2, 2, 10, 2, 6, new int[]{1, 1, 1, 1}, 0),
        // level 2
        new Spec(4, 3, 3, 13, 3, 8, new int[]{1, 1, 1, 1, 1}, 1),
        // level 3
        new Spec(5, 4, 3, 16, 4, 10, new int[]{2, 2, 1, 1, 1}, 2),
    };

    private final int level;
    private final Spec spec;
    private final List<WindmillCell> cells;

    private WindmillLayout(int level) {
        this.level = level;
        // of has already checked the range, so the index is valid here. The cells are built once
        // and wrapped read-only, so callers can't add or remove any.
        this.spec = SPECS[level - 1];
        this.cells = Collections.unmodifiableList(build());
    }

    /** The layout of level {@code level} (1..{@link #MAX_LEVEL}). */
    public static WindmillLayout of(int level) {
        // The only range check. spec and rpm index SPECS directly and would fail with
        // ArrayIndexOutOfBoundsException instead of this message.
        if (level < 1 || level > MAX_LEVEL) {
            throw new IllegalArgumentException("Windmill level must be 1-" + MAX_LEVEL + ", got " + level);
        }
        return new WindmillLayout(level);
    }

    /** The spec of {@code level}, without building its layout. */
    public static Spec spec(int level) { return SPECS[level - 1]; }

    /** Blade RPM of the given level, from the number of sail cells. */
    public static int rpm(int level) {
        Spec s = spec(level);
        // Example: level 1 has width 2 and length 6, so count gives 4·2·6+1 = 49 and rpm gives
        // 49/8 = 6. Level 3 gives 4·4·10+1 = 161, then 161/8 = 20, clamped to 16.
        return WindmillSails.rpm(WindmillSails.count(s.sailWidth(), s.sailLength()));
    }

    // ---- construction helper ----------------------------------------------
    private static String key(int x, int y, int z) { return x + "," + y + "," + z; }

    /**
     * Keyed by position, so a second put at the same x,y,z replaces the cell. LinkedHashMap keeps
     * the first insertion slot, so the new part appears in the list where the old one was.
     */
    private static void put(Map<String, WindmillCell> m, int x, int y, int z,
                            WindmillPart p, Facing f) {
        m.put(key(x, y, z), new WindmillCell(x, y, z, p, f));
    }

    private static void put(Map<String, WindmillCell> m, int x, int y, int z, WindmillPart p) {
        // Parts whose block has no orientation get UP.
        put(m, x, y, z, p, Facing.UP);
    }

    /** True on the {@code r}-ring of the square at the origin. */
    private static boolean ring(int x, int z, int r) {
        // The largest of |x| and |z| equals r, which traces the outline of a square of side 2r+1.
        // r = 0 matches only the origin.
        return Math.max(Math.abs(x), Math.abs(z)) == r;
    }

    private List<WindmillCell> build() {
        // Insertion order becomes the order of cells(), which the placer keeps as the tie-break
        // within one part and height.
        Map<String, WindmillCell> m = new LinkedHashMap<>();
        Spec s = spec;
        int b = s.base();
        int t = s.tower();
        int bh = s.baseHeight();

        // Ground layer at y=-1: inner floor inside the base ring, outer floor
        // elsewhere, reaching out to x=-6 under the output run.
        for (int x = -6; x <= b + 1; x++) {
            // x runs from -6 to b+1 and z from -b-1 to b+1, one past the base ring, so level 1 (b
            // = 3) covers 11 by 9 cells. Cells strictly inside the ring get INNER_FLOOR.
            for (int z = -b - 1; z <= b + 1; z++) {
                put(m, x, FLOOR_Y, z, Math.max(Math.abs(x), Math.abs(z)) < b
                    ? WindmillPart.INNER_FLOOR : WindmillPart.FLOOR);
            }
        }

        // Base walls on the b-ring; style 2 trims the top course.
        for (int y = 0; y < bh; y++) {
            for (int x = -b; x <= b; x++) {
                for (int z = -b; z <= b; z++) {
                    if (ring(x, z, b)) {
                        // Style 2 swaps the top course (y = bh-1) for trim. Level 3 has bh = 4, so
                        // y = 0..2 are wall and y = 3 is trim.
                        put(m, x, y, z, s.style() == 2 && y == bh - 1
                            ? WindmillPart.BASE_TRIM : WindmillPart.BASE_WALL);
                    }
                }
            }
        }

        // Style 2: windows in the base walls and a deck on the top base course
        // outside the tower ring.
        if (s.style() == 2) {
            for (int y = 1; y <= 2; y++) {
                for (int k : new int[]{-2, 2}) {
                    // Each window overwrites a base wall cell at y = 1..2. At level 3 (b = 5) they
                    // sit at z = ±2 on the x = ±5 faces and at x = ±2 on z = 5; the -Z face gets
                    // none.
                    put(m, b, y, k, WindmillPart.WINDOW, Facing.EAST);   // ±X faces
                    put(m, -b, y, k, WindmillPart.WINDOW, Facing.EAST);
                    put(m, k, y, b, WindmillPart.WINDOW, Facing.SOUTH);  // +Z face
                }
            }
            for (int x = -b + 1; x <= b - 1; x++) {
                for (int z = -b + 1; z <= b - 1; z++) {
                    // Fills the top base course between the tower ring and the base ring. At level
                    // 3 (b = 5, t = 3) that is the single ring at distance 4.
                    if (Math.max(Math.abs(x), Math.abs(z)) > t) put(m, x, bh - 1, z, WindmillPart.DECK);
                }
            }
        }
        // two-high door in the +Z wall
        put(m, 0, 0, b, WindmillPart.DOOR_LOWER, Facing.SOUTH);
        // Both halves overwrite base wall cells at x = 0, z = b. At level 1 (bh = 2) the door
        // fills the whole wall height.
        put(m, 0, 1, b, WindmillPart.DOOR_UPPER, Facing.SOUTH);

        if (s.style() >= 1) {
            // The railing sits at y = bh, one above the top wall course. The lanterns stand one
            // higher on the two +Z corners, on top of railing corners.
            railingRing(m, bh, b, null);                    // walkway rim
            put(m, b, bh + 1, b, WindmillPart.LANTERN);     // two front corner lanterns
            put(m, -b, bh + 1, b, WindmillPart.LANTERN);
        }

        // Tower walls from the top of the base up to one above the hub: posts
        // on the corners (and on the center lines from style 1), panels
        // elsewhere, with a band every fourth layer from style 1.
        int top = s.hub() + 1;
        // Runs from bh, directly on the base walls, to hub+1, so the tower rises one layer past
        // the hub row. At level 1 that is y = 2..11.
        for (int y = bh; y <= top; y++) {
            for (int x = -t; x <= t; x++) {
                for (int z = -t; z <= t; z++) {
                    if (!ring(x, z, t)) continue;
                    boolean corner = Math.abs(x) == t && Math.abs(z) == t;
                    boolean middle = s.style() >= 1 && (x == 0 || z == 0);  // center posts
                    if (corner || middle) {
                        put(m, x, y, z, WindmillPart.POST);
                    } else if (s.style() >= 1 && (y - bh) % 4 == 3) {
                        put(m, x, y, z, WindmillPart.BAND,
                            Math.abs(z) == t ? Facing.EAST : Facing.SOUTH);   // axis along the wall
                    } else {
                        put(m, x, y, z, WindmillPart.PANEL);
                    }
                }
            }
        }

        // Style 2: deck ring around the tower at hub-3, open on the outer -Z
        // edge, railed on the other sides and along the inner -Z edge.
        if (s.style() == 2) {
            // At level 3 this is y = 13. The deck covers the rings at distances t+1 and t+2 except
            // the row z = -t-2, which is the sail plane, so no deck cell shares that plane with
            // the sails.
            int by = s.hub() - 3;
            for (int x = -t - 2; x <= t + 2; x++) {
                for (int z = -t - 2; z <= t + 2; z++) {
                    int r = Math.max(Math.abs(x), Math.abs(z));
                    if ((r == t + 1 || r == t + 2) && z != -t - 2) put(m, x, by, z, WindmillPart.DECK);
                }
            }
            // The outer ring has no deck on its z = -t-2 row, so that row gets no railing either.
            railingRing(m, by + 1, t + 2, -t - 2);          // rail the outer edge, open north
            // With the outer north row missing, the railing closes the north side one row in, on
            // the deck cells at z = -t-1.
            for (int x = -t - 1; x <= t + 1; x++) {         // railing along the inner -Z edge
                put(m, x, by + 1, -t - 1, WindmillPart.RAILING);
            }
        }

        // Roof: stepped pyramid; each roofSteps entry gives the layers at one radius.
        int y = top + 1;
        // Starts one layer above the tower and one ring outside its wall, shrinking by one ring
        // per entry. Level 3 (t = 3, top 17, steps 2,2,1,1,1) puts radius 4 at y = 18-19 and
        // radius 3 at 20-21, then radii 2, 1 and 0 at 22, 23 and 24; the last is a single center
        // block.
        int r = t + 1;
        for (int step : s.roofSteps()) {
            for (int k = 0; k < step; k++) {
                for (int x = -r; x <= r; x++) {
                    for (int z = -r; z <= r; z++) {
                        if (ring(x, z, r)) put(m, x, y, z, WindmillPart.ROOF);
                    }
                }
                y++;
            }
            r--;
        }
        if (s.style() == 2) {
            // After the loop y is one above the last roof layer, so the spire starts directly on
            // the cap block.
            put(m, 0, y, 0, WindmillPart.SPIRE);            // two-block spire on top of the roof
            put(m, 0, y + 1, 0, WindmillPart.SPIRE);
        }

        // Sails: hub and four arms in the z=sailZ plane, in front of the bearing.
        int sailZ = -t - 2;
        // sailZ lies one beyond the bearing at -t-1. Sail offsets are added to the hub height, so
        // level 1 (hub 10, length 6) spans y = 4..16 and x = -6..6.
        put(m, 0, s.hub(), sailZ, WindmillPart.HUB, Facing.NORTH);
        // The arms never share a cell with each other or with the hub, so every one of the
        // 4·width·length cells is kept.
        for (WindmillSails sail : WindmillSails.of(s.sailWidth(), s.sailLength())) {
            put(m, sail.u(), s.hub() + sail.v(), sailZ,
                sail.spar() ? WindmillPart.SAIL_FRAME : WindmillPart.SAIL, Facing.NORTH);
        }

        // Drive train: bearing, shaft into the tower to a gearbox at the hub,
        // shaft down to a gearbox at y=0, then a shaft run toward -X with a
        // clutch at x=-2 and the output at x=-6.
        put(m, 0, s.hub(), -t - 1, WindmillPart.BEARING, Facing.NORTH);
        // Starts at z = -t, the tower wall row, so the first shaft replaces the wall cell there
        // and the shaft runs through the wall to the gearbox at the tower center.
        for (int z = -t; z < 0; z++) {
            put(m, 0, s.hub(), z, WindmillPart.SHAFT, Facing.SOUTH);
        }
        put(m, 0, s.hub(), 0, WindmillPart.GEARBOX, Facing.EAST);
        // Vertical run strictly between the gearboxes at y = 0 and y = hub.
        for (int yy = 1; yy < s.hub(); yy++) {
            put(m, 0, yy, 0, WindmillPart.SHAFT, Facing.UP);
        }
        put(m, 0, 0, 0, WindmillPart.GEARBOX, Facing.SOUTH);
        // Runs toward -X at y = 0. At x = -b it replaces a base wall cell, so the run leaves the
        // base, and x = -6 is outside the walls at every level since b is at most 5.
        for (int x = -1; x >= OUTPUT_X; x--) {
            put(m, x, 0, 0, x == CLUTCH_X ? WindmillPart.CLUTCH : WindmillPart.SHAFT, Facing.EAST);
        }
        // The controller stands beside the clutch. The hut at (2,0,2) is inside the base for every
        // level (b ≥ 3) and below the tower, which starts at y = bh ≥ 2.
        put(m, CLUTCH_X, 0, 1, WindmillPart.CONTROLLER);
        put(m, 2, 0, 2, WindmillPart.HUT, Facing.SOUTH);

        // The copy follows map order; the constructor then wraps it read-only.
        return new ArrayList<>(m.values());
    }

    /** Railing ring at {@code y} on the {@code r}-square, optionally
     *  leaving out the cells at {@code skipZ}. */
    private static void railingRing(Map<String, WindmillCell> m, int y, int r, Integer skipZ) {
        for (int x = -r; x <= r; x++) {
            for (int z = -r; z <= r; z++) {
                if (!ring(x, z, r)) continue;
                // skipZ is boxed so that null can mean no row is skipped.
                if (skipZ != null && z == skipZ) continue;
                put(m, x, y, z, WindmillPart.RAILING);
            }
        }
    }

    // ---- accessors --------------------------------------------------------
    public int level() { return level; }
    public Spec spec() { return spec; }
    public List<WindmillCell> cells() { return cells; }
    public List<WindmillCell> cells(WindmillPart part) {
        // Scans every cell on each call and returns a new unmodifiable list.
        return cells.stream().filter(c -> c.part() == part).toList();
    }

    /** The shaft cell at the output end of the drive train. */
    public WindmillCell output() {
        // Searches instead of keeping a reference. build always places a SHAFT at (-6, 0, 0), so
        // orElseThrow does not fire for the defined levels.
        return cells.stream()
            .filter(c -> c.part() == WindmillPart.SHAFT && c.x() == OUTPUT_X && c.y() == 0)
            .findFirst().orElseThrow();
    }

    /**
     * Each bound streams the whole list on every call. The list is never empty, so orElseThrow
     * does not fire. minY is always the ground layer at -1, because the lowest sail cell sits at
     * hub minus sailLength, which is at least 4.
     */
    public int minX() { return cells.stream().mapToInt(WindmillCell::x).min().orElseThrow(); }
    public int minY() { return cells.stream().mapToInt(WindmillCell::y).min().orElseThrow(); }
    public int minZ() { return cells.stream().mapToInt(WindmillCell::z).min().orElseThrow(); }
    public int maxX() { return cells.stream().mapToInt(WindmillCell::x).max().orElseThrow(); }
    public int maxY() { return cells.stream().mapToInt(WindmillCell::y).max().orElseThrow(); }
    public int maxZ() { return cells.stream().mapToInt(WindmillCell::z).max().orElseThrow(); }
}
