/*
 * Describes the gravel wash plant for one level as fixed lists of cells and decoration blocks plus
 * a power train, all relative to an anchor at the origin. The constructor builds everything once
 * and stores unmodifiable lists, so each WashLayout is a read-only value. The drivetrain climbs a
 * single column at x=-3, z=-2 from the line level through the wheel level to the power train. The
 * power train's own cells stay relative to that column and are offset only when read through
 * windmillBearing() and allPositions(). Level 3 adds a second wash line that branches off the same
 * column.
 */
package com.albevo.factory.wash.layout;

import com.albevo.factory.deco.DecoPart;
import com.albevo.factory.power.PowerPart;
import com.albevo.factory.power.PowerTrain;
import com.albevo.farm.layout.Facing;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The gravel wash plant at one scale level (1-3): the cells, the decoration and
 * the power train, in coordinates relative to the anchor.
 */
public final class WashLayout {

    public static final int MAX_LEVEL = 3;
    public static final int GEAR_STAGES = 4;

    // ── Line 1 ──────────────────────────────────────────────────────────────
    private static final int COLUMN_X = -3;
    private static final int COLUMN_Z = -2;
    private static final int WHEEL_Y = 4;
    private static final int LINE_Y = 1;
    private static final int LINE_Z = 3;

    /** Offset of the power train relative to the anchor. */
    public static final int DRIVE_X = COLUMN_X;
    /**
     * The power train sits two above the wheel level, at y=6; the last shaft loop in build() fills
     * the y=5 gap between them.
     */
    public static final int DRIVE_Y = WHEEL_Y + 2;
    public static final int DRIVE_Z = COLUMN_Z;

    public static final int FLOOR_DY = -5;

    // Floor footprint, including its border ring.
    private static final int FLOOR_MIN_X = COLUMN_X - 8;
    private static final int FLOOR_MAX_X = 2;
    private static final int FLOOR_MIN_Z = -8;
    private static final int FLOOR_MAX_Z = LINE_Z + 1;
    // ── Line 2 (level 3), running north along the drive column ─────────────
    public static final int LINE2_X = COLUMN_X;
    public static final int FAN2_GEARSHIFT_Z = LINE2_X;
    public static final int FAN2_Z = LINE2_X - 1;
    public static final int WATER2_Z = LINE2_X - 2;
    public static final int DEPOT2_Z = LINE2_X - 3;

    private final int level;
    private final List<WashCell> cells;
    private final List<WashDeco> deco;
    private final PowerTrain power;

    /** A decoration block positioned within the layout. */
    public record WashDeco(int x, int y, int z, DecoPart part, Facing facing) {}

    private WashLayout(final int level) {
        this.level = level;
        this.power = PowerTrain.of(level, FLOOR_DY);
        this.cells = Collections.unmodifiableList(build());
        this.deco = Collections.unmodifiableList(buildDeco());
    }

    public static WashLayout of(final int level) {
        // Levels outside 1..3 are rejected here, so the constructor and build() only ever see
        // valid levels.
        if (level < 1 || level > MAX_LEVEL) {
            throw new IllegalArgumentException("Gravel wash plant level must be 1-" + MAX_LEVEL + ", got " + level);
        }
        return new WashLayout(level);
    }

    /** Wash lines installed at a level: 1 for levels 1-2, 2 for level 3. */
    public static int washLines(final int level) {
        return level >= 3 ? 2 : 1;
    }

    private static WashCell c(final int x, final int y, final int z, final WashPart part, final Facing facing) {
        return new WashCell(x, y, z, part, facing);
    }

    /** Border ring of the floor footprint, where the wall sheets stand. */
    private static boolean border(final int x, final int z) {
        // True for any position on the outermost row or column. The floor loop and the sheet loop
        // take opposite results of this test, so floor cells and sheets never share a position.
        return x == FLOOR_MIN_X || x == FLOOR_MAX_X || z == FLOOR_MIN_Z || z == FLOOR_MAX_Z;
    }

    private List<WashCell> build() {
        final List<WashCell> out = new ArrayList<>();

        // floor inside the border ring
        for (int x = FLOOR_MIN_X; x <= FLOOR_MAX_X; x++) {
            for (int z = FLOOR_MIN_Z; z <= FLOOR_MAX_Z; z++) {
                if (!border(x, z)) {
                    out.add(c(x, 0, z, WashPart.FLOOR, Facing.UP));
                }
            }
        }

        // crushing wheel pair at y=4
        out.add(c(-1, WHEEL_Y, 0, WashPart.CRUSHING_WHEEL, Facing.SOUTH));
        // The two wheels flank x=0 and both face south, which the placer reduces to a shared axis.
        // The hopper, chutes and buffer below stack on x=0 between them.
        out.add(c(1, WHEEL_Y, 0, WashPart.CRUSHING_WHEEL, Facing.SOUTH));

        // input hopper above the wheels, chutes below them
        out.add(c(0, WHEEL_Y + 1, 0, WashPart.HOPPER, Facing.DOWN));
        out.add(c(0, WHEEL_Y - 1, 0, WashPart.CHUTE, Facing.DOWN));
        out.add(c(0, WHEEL_Y - 2, 0, WashPart.CHUTE, Facing.DOWN));

        // buffer under the chutes; wash line: fan, water, depot, rack
        out.add(c(0, LINE_Y, 0, WashPart.BUFFER, Facing.UP));
        // The fan at x=-2 faces east and blows along z=3 through the water at x=-1 onto the depot
        // at x=0. The three glass cells enclose that water on its north, south and top.
        out.add(c(-2, LINE_Y, LINE_Z, WashPart.FAN, Facing.EAST));
        out.add(c(-1, LINE_Y, LINE_Z, WashPart.WATER, Facing.UP)); // the fan blows through water
        out.add(c(0, LINE_Y, LINE_Z, WashPart.DEPOT, Facing.UP));
        out.add(c(1, LINE_Y, LINE_Z, WashPart.RACK, Facing.UP));
        out.add(c(-1, LINE_Y, 2, WashPart.GLASS, Facing.UP));
        out.add(c(-1, LINE_Y, LINE_Z + 1, WashPart.GLASS, Facing.UP));
        out.add(c(-1, LINE_Y + 1, LINE_Z, WashPart.GLASS, Facing.UP));

        // wheel-level drivetrain: gearbox on the drive column, a powered
        // gearshift next to it, and gearboxes/shafts reaching both wheels
        out.add(c(COLUMN_X, WHEEL_Y, COLUMN_Z, WashPart.GEARBOX, Facing.SOUTH));
        out.add(c(COLUMN_X + 1, WHEEL_Y, COLUMN_Z, WashPart.GEARSHIFT, Facing.EAST));
        out.add(c(COLUMN_X + 1, WHEEL_Y + 1, COLUMN_Z, WashPart.REDSTONE_BLOCK, Facing.UP));
        out.add(c(-1, WHEEL_Y, COLUMN_Z, WashPart.GEARBOX, Facing.UP));
        out.add(c(0, WHEEL_Y, COLUMN_Z, WashPart.SHAFT, Facing.EAST));
        out.add(c(1, WHEEL_Y, COLUMN_Z, WashPart.GEARBOX, Facing.UP));
        out.add(c(-1, WHEEL_Y, COLUMN_Z + 1, WashPart.SHAFT, Facing.SOUTH));
        out.add(c(1, WHEEL_Y, COLUMN_Z + 1, WashPart.SHAFT, Facing.SOUTH));
        // vertical shafts down the drive column
        for (int y = LINE_Y + 1; y < WHEEL_Y; y++) {
            // The loop fills only y=2 and y=3, joining the line-level gearbox at y=1 to the
            // wheel-level gearbox at y=4.
            out.add(c(COLUMN_X, y, COLUMN_Z, WashPart.SHAFT, Facing.UP));
        }
        out.add(c(COLUMN_X, LINE_Y, COLUMN_Z, WashPart.GEARBOX, Facing.EAST));
        // line-level shaft run south to the fan, with a powered gearshift at z=0
        for (int z = COLUMN_Z + 1; z < LINE_Z - 1; z++) {
            // The loop covers z=-1 to z=1 and stops short of the line, so the clutch at z=2 and
            // the gearbox at z=3 close the run. Only z=0 becomes a gearshift, with its redstone
            // block to the west.
            if (z == 0) {
                out.add(c(COLUMN_X, LINE_Y, z, WashPart.GEARSHIFT, Facing.SOUTH));
                out.add(c(COLUMN_X - 1, LINE_Y, z, WashPart.REDSTONE_BLOCK, Facing.UP));
            } else {
                out.add(c(COLUMN_X, LINE_Y, z, WashPart.SHAFT, Facing.SOUTH));
            }
        }
        out.add(c(COLUMN_X, LINE_Y, LINE_Z - 1, WashPart.CLUTCH, Facing.SOUTH));
        out.add(c(COLUMN_X - 1, LINE_Y, LINE_Z - 1, WashPart.CONTROLLER, Facing.UP));
        // This gearbox at x=-3, z=3 sits directly west of the east-facing fan at x=-2.
        out.add(c(COLUMN_X, LINE_Y, LINE_Z, WashPart.GEARBOX, Facing.UP));

        // shaft from the wheel-level gearbox up to the power train
        for (int y = WHEEL_Y + 1; y < DRIVE_Y; y++) {
            out.add(c(COLUMN_X, y, COLUMN_Z, WashPart.SHAFT, Facing.UP));
        }

        // line 2 (level 3): its own gearshift, fan, water and depot
        if (washLines(level) > 1) {
            out.add(c(COLUMN_X, LINE_Y, FAN2_GEARSHIFT_Z, WashPart.GEARSHIFT, Facing.NORTH));
            out.add(c(COLUMN_X - 1, LINE_Y, FAN2_GEARSHIFT_Z, WashPart.REDSTONE_BLOCK, Facing.UP));
            out.add(c(COLUMN_X, LINE_Y, FAN2_Z, WashPart.FAN, Facing.NORTH));
            out.add(c(COLUMN_X, LINE_Y, WATER2_Z, WashPart.WATER, Facing.UP));
            out.add(c(COLUMN_X, LINE_Y, DEPOT2_Z, WashPart.DEPOT, Facing.UP));
            // glass around the water: both sides and the top
            out.add(c(COLUMN_X - 1, LINE_Y, WATER2_Z, WashPart.GLASS, Facing.UP));
            out.add(c(COLUMN_X + 1, LINE_Y, WATER2_Z, WashPart.GLASS, Facing.UP));
            out.add(c(COLUMN_X, LINE_Y + 1, WATER2_Z, WashPart.GLASS, Facing.UP));
        }

        // the hut
        out.add(c(-5, LINE_Y, LINE_Z, WashPart.HUT, Facing.SOUTH));
        // The hut cell just added stays in cells() and allPositions(), although the placer skips
        // it.
        return out;
    }

    private List<WashDeco> buildDeco() {
        final List<WashDeco> out = new ArrayList<>();
        // wall sheets on the floor's border ring
        for (int x = FLOOR_MIN_X; x <= FLOOR_MAX_X; x++) {
            for (int z = FLOOR_MIN_Z; z <= FLOOR_MAX_Z; z++) {
                if (border(x, z)) {
                    out.add(new WashDeco(x, 0, z, DecoPart.SHEET, Facing.EAST));
                }
            }
        }
        // Lamps stand one above the floor on three footprint corners, at x,z (2,4), (-11,4) and
        // (2,-8).
        out.add(new WashDeco(FLOOR_MAX_X, LINE_Y, FLOOR_MAX_Z, DecoPart.LAMP, Facing.UP));
        out.add(new WashDeco(FLOOR_MIN_X, LINE_Y, FLOOR_MAX_Z, DecoPart.LAMP, Facing.UP));
        out.add(new WashDeco(FLOOR_MAX_X, LINE_Y, FLOOR_MIN_Z, DecoPart.LAMP, Facing.UP));
        // electrical sign next to the line-level drivetrain
        out.add(new WashDeco(COLUMN_X - 1, LINE_Y, 1, DecoPart.DECAL_ELECTRIC, Facing.NORTH));
        return out;
    }

    // ── queries ─────────────────────────────────────────────────────────────

    public int level() { return level; }
    public List<WashCell> cells() { return cells; }

    public List<WashCell> cells(final WashPart part) {
        // Filters into a fresh list on every call, keeping layout order; cells(FAN) has one entry
        // below level 3 and two at level 3.
        return cells.stream().filter(c -> c.part() == part).toList();
    }

    public List<WashDeco> deco() { return deco; }

    public PowerTrain power() { return power; }

    /** The windmill bearing cell, in anchor coordinates. */
    public PowerTrain.PowerCell windmillBearing() {
        // The power train stores its cells relative to the drive column, so (COLUMN_X, DRIVE_Y,
        // COLUMN_Z) = (-3, 6, -2) is added here. A bearing at (0,1,0) in the train comes out at
        // (-3,7,-2).
        final PowerTrain.PowerCell c = power.cell(PowerPart.WINDMILL_BEARING);
        return new PowerTrain.PowerCell(COLUMN_X + c.x(), DRIVE_Y + c.y(), COLUMN_Z + c.z(), c.part(), c.facing());
    }

    public List<int[]> allPositions() {
        // Collects every occupied position, offsetting power cells and power decoration by the
        // drive column the same way. Duplicates are not removed, and the hut cell is included.
        final List<int[]> out = new ArrayList<>();
        cells.forEach(c -> out.add(new int[]{c.x(), c.y(), c.z()}));
        deco.forEach(d -> out.add(new int[]{d.x(), d.y(), d.z()}));
        power.cells().forEach(c -> out.add(new int[]{COLUMN_X + c.x(), DRIVE_Y + c.y(), COLUMN_Z + c.z()}));
        power.deco().forEach(d -> out.add(new int[]{COLUMN_X + d.x(), DRIVE_Y + d.y(), COLUMN_Z + d.z()}));
        return out;
    }

    /**
     * Each bound rebuilds the full position list; the floor is always present, so orElseThrow
     * never fires.
     */
    public int minX() { return allPositions().stream().mapToInt(p -> p[0]).min().orElseThrow(); }
    public int minY() { return allPositions().stream().mapToInt(p -> p[1]).min().orElseThrow(); }
    public int minZ() { return allPositions().stream().mapToInt(p -> p[2]).min().orElseThrow(); }
    public int maxX() { return allPositions().stream().mapToInt(p -> p[0]).max().orElseThrow(); }
    public int maxY() { return allPositions().stream().mapToInt(p -> p[1]).max().orElseThrow(); }
    public int maxZ() { return allPositions().stream().mapToInt(p -> p[2]).max().orElseThrow(); }
}
