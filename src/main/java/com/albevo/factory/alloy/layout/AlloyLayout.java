/*
 * Builds the fixed block plan of the alloy factory for one level. The constructor fills an
 * immutable list of functional cells and an immutable list of cosmetic deco slots, and takes a
 * power train from PowerTrain for the same level. Only the mixer count changes with level; the
 * floor, hut, rack and controller positions never move. Cells and deco are origin-relative, but
 * power train cells are drive-relative, so allPositions shifts them by the drive point before the
 * bounding-box methods scan the combined list. Instances come only from of, which rejects levels
 * outside 1 to MAX_LEVEL.
 */
package com.albevo.factory.alloy.layout;

import com.albevo.factory.power.PowerTrain;
import com.albevo.farm.layout.Facing;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The alloy factory's layout: geometry ({@link #cells()}, {@link #deco()}), the {@link PowerTrain}
 * (origin <b>({@value DRIVE_X},{@value DRIVE_Y},{@value DRIVE_Z})</b>), and the level. The level sets
 * the number of mixers; the footprint stays the same.
 *
 * <p><b>Coordinates</b> are origin-relative: {@code x} +east, {@code y} +up (floor {@code y=0}), {@code z}
 * +south. Power train cells are relative to the drive position {@code (1,6,0)}
 * ({@link #DRIVE_X},{@link #DRIVE_Y},{@link #DRIVE_Z}), directly above the shafts.
 *
 * <p>One basin + mechanical mixer at levels 1-2, two at level 3. Floor over x -7..4, z -6..2 with a
 * sheet border ring; 3 lamps; 1 electric decal.
 */
public final class AlloyLayout {
    /**
     * Upper bound checked by of; mixers gives 2 at this level and above.
     */
    public static final int MAX_LEVEL = 3;

    /** Power-train drive position, origin-relative. */
    public static final int DRIVE_X = 1;
    public static final int DRIVE_Y = 6;
    public static final int DRIVE_Z = 0;
    /**
     * Height of the layer standing on the floor: basins, rack, controller, hut, lamps and decal
     * all use it.
     */
    private static final int BASIN_Y = 1;
    /** Floor offset handed to the power train. */
    public static final int FLOOR_DY = -5;

    /** Floor footprint: x -7..4, z -6..2. */
    private static final int FLOOR_MIN_X = -7;
    private static final int FLOOR_MAX_X = 4;
    private static final int FLOOR_MIN_Z = -6;
    private static final int FLOOR_MAX_Z = 2;

    /**
     * All four fields are set in the constructor, and the two lists are wrapped unmodifiable, so
     * callers of cells() and deco() cannot change the plan.
     */
    private final int level;
    private final List<AlloyCell> cells;
    private final List<AlloyDeco> deco;
    private final PowerTrain power;

    /** Purely-cosmetic slot (presentational counterpart of {@link AlloyCell}). */
    public record AlloyDeco(int x, int y, int z, com.albevo.factory.deco.DecoPart part, Facing facing) {}

    /**
     * level must be assigned before build runs, because build reads it through mixers(level) to
     * decide on the second basin and mixer.
     */
    private AlloyLayout(final int level) {
        this.level = level;
        this.power = PowerTrain.of(level, FLOOR_DY);
        this.cells = Collections.unmodifiableList(build());
        this.deco = Collections.unmodifiableList(buildDeco());
    }

    public static AlloyLayout of(final int level) {
        if (level < 1 || level > MAX_LEVEL) {
            throw new IllegalArgumentException("Alloy factory level must be 1-" + MAX_LEVEL + ", got " + level);
        }
        return new AlloyLayout(level);
    }

    /**
     * Levels 1 and 2 give one mixer and level 3 gives two; there is no range check here, so any
     * value of 3 or more gives 2 and anything lower gives 1.
     */
    public static int mixers(final int level) {
        return level >= 3 ? 2 : 1;
    }

    private static AlloyCell c(final int x, final int y, final int z, final AlloyPart p, final Facing f) {
        return new AlloyCell(x, y, z, p, f);
    }

    /**
     * Cells are appended in authoring order; AlloyPlacer re-sorts them by part before placing, so
     * the order here does not affect placement.
     */
    private List<AlloyCell> build() {
        final List<AlloyCell> out = new ArrayList<>();

        // Floor on the interior of x -7..4, z -6..2; the border ring is left to the deco sheets.
        for (int x = FLOOR_MIN_X; x <= FLOOR_MAX_X; x++) {
            for (int z = FLOOR_MIN_Z; z <= FLOOR_MAX_Z; z++) {
                // Of the 12 by 9 = 108 positions, only the 10 by 7 = 70 interior ones get floor.
                // The 38 ring positions are left for sheets in buildDeco, so floor and sheets
                // never overlap.
                if (!border(x, z)) out.add(c(x, 0, z, AlloyPart.FLOOR, Facing.UP));
            }
        }

        // Basins: y=1, facing UP. Mixer at (0,3); second basin and mixer (level 3) at x=2.
        out.add(c(0, BASIN_Y, 0, AlloyPart.BASIN, Facing.UP));
        // Each mixer sits at y=3, two above its basin, with y=2 left empty; the cog at x=1, y=3
        // stands beside the mixer at x=0 and, at level 3, the one at x=2.
        out.add(c(0, 3, 0, AlloyPart.MIXER, Facing.UP));
        if (mixers(level) > 1) {
            out.add(c(2, BASIN_Y, 0, AlloyPart.BASIN, Facing.UP));
            out.add(c(2, 3, 0, AlloyPart.MIXER, Facing.UP));
        }

        // Power chain: cog at (1,3,0), shaft (1,4..5,0); the power train starts above at y=6.
        out.add(c(1, 3, 0, AlloyPart.COG, Facing.UP));
        // DRIVE_Y - 2 is 4, so the loop adds shafts at y=4 and y=5, joining the cog at y=3 to the
        // drive at y=6. It always adds exactly two shafts ending one below DRIVE_Y, so it closes
        // the gap to the cog only while DRIVE_Y is 6.
        for (int y = DRIVE_Y - 2; y < DRIVE_Y; y++) out.add(c(1, y, 0, AlloyPart.SHAFT, Facing.UP));

        // Rack and controller on the z=2 row.
        out.add(c(0, BASIN_Y, 2, AlloyPart.RACK, Facing.UP));
        out.add(c(2, BASIN_Y, 2, AlloyPart.CONTROLLER, Facing.UP));
        // Hut faces south.
        out.add(c(-2, BASIN_Y, 2, AlloyPart.HUT, Facing.SOUTH));
        return out;
    }

    /**
     * True for any position on the outermost row or column of the floor rectangle. Both build and
     * buildDeco use it, so floor and sheets split the rectangle exactly.
     */
    private static boolean border(final int x, final int z) {
        return x == FLOOR_MIN_X || x == FLOOR_MAX_X || z == FLOOR_MIN_Z || z == FLOOR_MAX_Z;
    }

    /**
     * Sheets go on every ring position, then lamps and the decal go at fixed spots. The decal at
     * (2,1,1) is the block just north of the controller at (2,1,2), because z grows southward.
     */
    private List<AlloyDeco> buildDeco() {
        final List<AlloyDeco> out = new ArrayList<>();
        // Sheets on the floor border ring.
        for (int x = FLOOR_MIN_X; x <= FLOOR_MAX_X; x++) {
            for (int z = FLOOR_MIN_Z; z <= FLOOR_MAX_Z; z++) {
                // All 38 ring positions get a sheet at y=0, level with the floor.
                if (border(x, z))
                    out.add(new AlloyDeco(x, 0, z, com.albevo.factory.deco.DecoPart.SHEET, Facing.EAST));
            }
        }
        // 3 lamps on the border.
        out.add(new AlloyDeco(FLOOR_MAX_X, BASIN_Y, FLOOR_MAX_Z,
                com.albevo.factory.deco.DecoPart.LAMP, Facing.UP));
        // Lamps stand one block above the ring at y=1: at the south-east corner (4,2), the
        // south-west corner (-7,2), and on the east edge at z=-1.
        out.add(new AlloyDeco(FLOOR_MIN_X, BASIN_Y, FLOOR_MAX_Z,
                com.albevo.factory.deco.DecoPart.LAMP, Facing.UP));
        out.add(new AlloyDeco(FLOOR_MAX_X, BASIN_Y, -1,
                com.albevo.factory.deco.DecoPart.LAMP, Facing.UP));
        // 1 electric decal next to the controller.
        out.add(new AlloyDeco(2, BASIN_Y, 1,
                com.albevo.factory.deco.DecoPart.DECAL_ELECTRIC, Facing.NORTH));
        return out;
    }

    public int level() { return level; }

    public List<AlloyCell> cells() { return cells; }

    /**
     * Filters on every call and returns an empty list when no cell has that part; BASIN gives 1
     * cell at level 1 and 2 cells at level 3.
     */
    public List<AlloyCell> cells(final AlloyPart part) {
        return cells.stream().filter(c -> c.part() == part).toList();
    }

    public List<AlloyDeco> deco() { return deco; }

    public PowerTrain power() { return power; }

    /** Every origin-relative {@code [x,y,z]} (cells + deco + power translated to the drive). */
    public List<int[]> allPositions() {
        // Builds a new list on every call and keeps duplicates, so cells, deco and power positions
        // all appear even where they coincide.
        final List<int[]> out = new ArrayList<>();
        cells.forEach(c -> out.add(new int[] {c.x(), c.y(), c.z()}));
        deco.forEach(d -> out.add(new int[] {d.x(), d.y(), d.z()}));
        // power is drive-relative -> translate by the drive position.
        power.cells().forEach(c -> out.add(new int[] {DRIVE_X + c.x(), DRIVE_Y + c.y(), DRIVE_Z + c.z()}));
        // Power train deco is shifted the same way as its cells; for example, a drive-relative
        // (0,-5,0) lands at (1,1,0).
        power.deco().forEach(d -> out.add(new int[] {DRIVE_X + d.x(), DRIVE_Y + d.y(), DRIVE_Z + d.z()}));
        return out;
    }

    /**
     * Each bound rebuilds allPositions and scans it, so reading all six costs six full passes.
     * orElseThrow cannot fire, because the floor cells keep the list non-empty.
     */
    public int minX() { return allPositions().stream().mapToInt(p -> p[0]).min().orElseThrow(); }
    public int minY() { return allPositions().stream().mapToInt(p -> p[1]).min().orElseThrow(); }
    public int minZ() { return allPositions().stream().mapToInt(p -> p[2]).min().orElseThrow(); }
    public int maxX() { return allPositions().stream().mapToInt(p -> p[0]).max().orElseThrow(); }
    public int maxY() { return allPositions().stream().mapToInt(p -> p[1]).max().orElseThrow(); }
    public int maxZ() { return allPositions().stream().mapToInt(p -> p[2]).max().orElseThrow(); }
}
