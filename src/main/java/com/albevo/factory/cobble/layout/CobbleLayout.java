/*
 * Builds, once per tier, the fixed block list for the cobblestone factory. build() lays a
 * stone-brick floor and a hopper level, then a walled layer holding lava at z=0 and water at z=3,
 * then glass covers and a row of downward drills with gearboxes, and finally the clutch,
 * controller, drive gearbox and shaft at the west end. buildDeco() adds corner lamps and a decal,
 * and a PowerTrain for the same tier is kept alongside. allPositions() merges cells, deco and
 * power-train positions, shifting the power train by the A_X/A_Y/A_Z offset, and the bounds
 * methods reduce that list to a bounding box.
 */
package com.albevo.factory.cobble.layout;

import com.albevo.factory.deco.DecoPart;
import com.albevo.factory.power.PowerPart;
import com.albevo.factory.power.PowerTrain;
import com.albevo.farm.layout.Facing;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The multiblock shape for the cobblestone factory. It has a floor, a row of hoppers feeding racks
 * at both ends, lava and water channels under glass covers, and a row of downward-facing
 * mechanical drills, each with a gearbox above it. The number of drills scales by tier (2/4/12).
 * A clutch, the controller and a drive gearbox/shaft sit at the west end, and the shared
 * {@link PowerTrain} is mounted on top of the drive shaft.
 *
 * <p>Coordinates are relative to an origin at {@code y = 0}. The power train is offset by
 * ({@link #A_X}, {@link #A_Y}, {@link #A_Z}).
 */
public final class CobbleLayout {

    /** Mechanical drills per tier. */
    private static final int[] DRILLS = { 2, 4, 12 };
    public static final int GEAR_STAGES = 4;
    public static final int UNIT_Y = 0;
    private static final int DRIVE_Y = 2;
    private static final int SHAFT_X = -2;
    private static final int DRIVE_Z = 1;
    /**
     * The power train's origin sits above the drive column. x=-2 and z=1 match the shaft column,
     * and y=4 is one block above the single shaft block at y=3.
     */
    public static final int A_X = SHAFT_X, A_Y = 4, A_Z = DRIVE_Z;
    /**
     * Height of the layout origin as seen from the power train's origin, 0 - 4 = -4, which is
     * passed to PowerTrain.of.
     */
    public static final int FLOOR_DY = UNIT_Y - A_Y;

    /**
     * drills is DRILLS[level-1], so level 2 gives 4 drills occupying columns x=0..3.
     */
    private final int level, drills;
    private final List<CobbleCell> cells;
    private final List<CobbleDeco> deco;
    private final PowerTrain power;

    /** A deco position relative to the floor origin. */
    public record CobbleDeco(int x, int y, int z, DecoPart part, Facing facing) {}

    /**
     * drills is assigned before build() and buildDeco() run because both read it. The lists are
     * wrapped unmodifiable so callers cannot change the shape.
     */
    private CobbleLayout(int level) {
        this.level = level;
        this.drills = DRILLS[level - 1];
        this.power = PowerTrain.of(level, FLOOR_DY);
        this.cells = Collections.unmodifiableList(build());
        this.deco = Collections.unmodifiableList(buildDeco());
    }

    /**
     * Only levels 1 to DRILLS.length (3) are accepted, which keeps the array index in the
     * constructor in range. Every call builds a new instance.
     */
    public static CobbleLayout of(int level) {
        if (level < 1 || level > DRILLS.length) {
            throw new IllegalArgumentException("Cobblestone factory level must be 1-" + DRILLS.length + ", got " + level);
        }
        return new CobbleLayout(level);
    }

    private List<CobbleCell> build() {
        List<CobbleCell> out = new ArrayList<>();
        int n = drills;
        // The footprint spans x=-1..n and z=-1..widthZ, a one-block border around drill columns
        // x=0..n-1 and inner rows z=0..3. With 4 drills that is 6 by 6 blocks per layer.
        int widthZ = 4;

        // Floor
        for (int x = -1; x <= n; x++) {
            for (int z = -1; z <= widthZ; z++) {
                out.add(new CobbleCell(x, -2, z, CobblePart.WALL, Facing.UP));
            }
        }

        // Level -1: hoppers under the drills, racks at both ends
        for (int x = -1; x <= n; x++) {
            for (int z = -1; z <= widthZ; z++) {
                boolean isDrillArea = (x >= 0 && x < n);
                if (isDrillArea && z == 1) {
                    // Hoppers face toward the nearer end. With n=4, n/2 is 2, so x=0 and 1 face
                    // WEST and x=2 and 3 face EAST.
                    out.add(new CobbleCell(x, -1, z, CobblePart.HOPPER, x < n / 2 ? Facing.WEST : Facing.EAST));
                } else if (isDrillArea && z == 2) {
                    // Left empty
                    continue;
                } else if (!isDrillArea && z == 1) {
                    // At the border columns x=-1 and x=n, row z=1 holds a rack in line with the
                    // hoppers, one at each end.
                    out.add(new CobbleCell(x, -1, z, CobblePart.RACK, Facing.UP));
                } else {
                    out.add(new CobbleCell(x, -1, z, CobblePart.WALL, Facing.UP));
                }
            }
        }

        // Level 0: wall ring, lava and water channels
        for (int x = -1; x <= n; x++) {
            for (int z = -1; z <= widthZ; z++) {
                // Only the border gets walls at y=0. Inside, row z=0 gets lava and z=3 gets water,
                // while rows 1 and 2 get no cell.
                boolean isRing = x == -1 || x == n || z == -1 || z == widthZ;
                if (isRing) {
                    out.add(new CobbleCell(x, 0, z, CobblePart.WALL, Facing.UP));
                } else {
                    if (z == 0) {
                        out.add(new CobbleCell(x, 0, z, CobblePart.LAVA, Facing.UP));
                    } else if (z == widthZ - 1) {
                        out.add(new CobbleCell(x, 0, z, CobblePart.WATER, Facing.UP));
                    }
                }
            }
        }

        // Glass covers, mechanical drills and the gearboxes above them
        for (int x = 0; x < n; x++) {
            // Glass covers sit over the lava (z=0), row 2 and the water (z=3). The drill at z=1
            // faces down toward the hopper row, and its gearbox at y=2 lies on the same z=1 line
            // as the clutch and drive gearbox.
            out.add(new CobbleCell(x, 1, 0, CobblePart.COVER, Facing.UP));
            out.add(new CobbleCell(x, 1, 2, CobblePart.COVER, Facing.UP));
            out.add(new CobbleCell(x, 1, 3, CobblePart.COVER, Facing.UP));
            out.add(new CobbleCell(x, 1, 1, CobblePart.DRILL, Facing.DOWN));
            out.add(new CobbleCell(x, 2, 1, CobblePart.GEARBOX, Facing.SOUTH));
        }

        // Vertical Drive Column
        out.add(new CobbleCell(-1, 2, 1, CobblePart.CLUTCH, Facing.EAST));
        out.add(new CobbleCell(-1, 3, 1, CobblePart.CONTROLLER, Facing.UP));
        out.add(new CobbleCell(-2, 2, 1, CobblePart.GEARBOX, Facing.SOUTH));

        // Runs once, placing the single shaft block at y=3 directly below the power train origin
        // at A_Y=4.
        for (int y = 3; y < 4; y++) {
            out.add(new CobbleCell(-2, y, 1, CobblePart.SHAFT, Facing.UP));
        }

        // Hut
        out.add(new CobbleCell(-3, 0, 3, CobblePart.HUT, Facing.SOUTH));

        return out;
    }

    private List<CobbleDeco> buildDeco() {
        List<CobbleDeco> out = new ArrayList<>();
        int n = drills;
        int widthZ = 4;

        // Lamps stand at y=1 on the four corners of the y=0 wall ring, so their x positions move
        // with the drill count.
        out.add(new CobbleDeco(-1, 1, -1, DecoPart.LAMP, Facing.UP));
        out.add(new CobbleDeco(n, 1, -1, DecoPart.LAMP, Facing.UP));
        out.add(new CobbleDeco(n, 1, widthZ, DecoPart.LAMP, Facing.UP));
        out.add(new CobbleDeco(-1, 1, widthZ, DecoPart.LAMP, Facing.UP));

        // The decal sits directly north of the controller at (-1, 3, 1), facing north.
        out.add(new CobbleDeco(-1, 3, 0, DecoPart.DECAL_ELECTRIC, Facing.NORTH));

        return out;
    }

    public int level() { return level; }
    public List<CobbleDeco> deco() { return deco; }
    public PowerTrain power() { return power; }
    /**
     * Looks up the bearing in the power train and shifts it by the same offset used in
     * allPositions (SHAFT_X equals A_X). This gives a position relative to the layout origin.
     */
    public PowerTrain.PowerCell windmillBearing() {
        var c = power.cell(PowerPart.WINDMILL_BEARING);
        return new PowerTrain.PowerCell(SHAFT_X + c.x(), A_Y + c.y(), A_Z + c.z(), c.part(), c.facing());
    }

    /**
     * Builds a fresh list on every call. Cells and deco are added as they are, while power-train
     * cells and deco are shifted by (-2, 4, 1).
     */
    public List<int[]> allPositions() {
        List<int[]> out = new ArrayList<>();
        cells.forEach(c -> out.add(new int[] { c.x(), c.y(), c.z() }));
        deco.forEach(d -> out.add(new int[] { d.x(), d.y(), d.z() }));
        power.cells().forEach(c -> out.add(new int[] { SHAFT_X + c.x(), A_Y + c.y(), A_Z + c.z() }));
        power.deco().forEach(d -> out.add(new int[] { SHAFT_X + d.x(), A_Y + d.y(), A_Z + d.z() }));
        return out;
    }

    public int drills() { return drills; }
    public List<CobbleCell> cells() { return cells; }
    /**
     * Returns an unmodifiable filtered list, which is empty when no cell has that part.
     */
    public List<CobbleCell> cells(CobblePart part) { return cells.stream().filter(c -> c.part() == part).toList(); }

    /**
     * Each bound recomputes allPositions in full. orElseThrow cannot fire, because build always
     * adds floor cells.
     */
    public int minX() { return allPositions().stream().mapToInt(p -> p[0]).min().orElseThrow(); }
    public int minY() { return allPositions().stream().mapToInt(p -> p[1]).min().orElseThrow(); }
    public int minZ() { return allPositions().stream().mapToInt(p -> p[2]).min().orElseThrow(); }
    public int maxX() { return allPositions().stream().mapToInt(p -> p[0]).max().orElseThrow(); }
    public int maxY() { return allPositions().stream().mapToInt(p -> p[1]).max().orElseThrow(); }
    public int maxZ() { return allPositions().stream().mapToInt(p -> p[2]).max().orElseThrow(); }
}
