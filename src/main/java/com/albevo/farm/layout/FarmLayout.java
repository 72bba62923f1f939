/*
 * Builds, once per level, the block list of a Create farm (one crop) or of a tree farm. Both share
 * the machine: a gantry shaft running south along x=-2 at y=4 from the home end (z=0) to the far
 * end (z=length), a carriage hanging under it facing down, and a chassis row across the field at
 * y=2 carrying the tools and a chest. The shaft is driven from a gearbox at (-2,4,-3) through a
 * clutch, which the controller beside it disengages, and a gearshift, which the driver flips to
 * bring the arm back. Level 1 turns the gearbox with its own small windmill; levels 2 and 3 take a
 * PowerTrain whose drive point sits at DRIVE, right above that gearbox. A crop farm has a field of
 * soil and crop spots with a water column down its middle and a harvester under every chassis
 * cell; a tree farm has a grid of plots, a saw per plot column and, from level 2, a row of
 * deployers that replant behind the saws. Coordinates have the ground at y=0.
 */
package com.albevo.farm.layout;

import com.albevo.factory.power.PowerTrain;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * The farm shape at one level (1-3), as cells in layout coordinates plus, from level 2, the shared
 * {@link PowerTrain} mounted at ({@link #DRIVE_X}, {@link #DRIVE_Y}, {@link #DRIVE_Z}).
 */
public final class FarmLayout {

    public static final int MAX_LEVEL = 3;
    /** Field width (x) and length (z) per level. */
    private static final int[] WIDTH = {5, 9, 9};
    private static final int[] LENGTH = {8, 12, 18};

    /** The drive column and the gantry shaft run along this x. */
    public static final int ARM_X = -2;
    public static final int SHAFT_Y = 4;
    /** The power train's drive point, one above the drive gearbox. */
    public static final int DRIVE_X = ARM_X, DRIVE_Y = SHAFT_Y + 1, DRIVE_Z = -3;
    /** The ground relative to the drive point, handed to PowerTrain.of. */
    public static final int FLOOR_DY = -DRIVE_Y;
    /** Tree plots stand this far apart on both axes, the first at (1, 2). */
    private static final int PLOT_STEP = 3;
    /** Sail arm length of the level-1 windmill. */
    private static final int SAIL_ARM = 3;

    private final int level;
    @Nullable
    private final CropType crop;
    private final List<Cell> cells;
    @Nullable
    private final PowerTrain power;

    private FarmLayout(int level, @Nullable CropType crop) {
        this.level = level;
        this.crop = crop;
        this.power = level == 1 ? null : PowerTrain.of(level, FLOOR_DY);
        this.cells = Collections.unmodifiableList(build());
    }

    /** The Create farm growing {@code crop}. */
    public static FarmLayout of(int level, CropType crop) {
        return new FarmLayout(check(level), crop);
    }

    /** The tree farm; its {@link #crop()} is null. */
    public static FarmLayout trees(int level) {
        return new FarmLayout(check(level), null);
    }

    private static int check(int level) {
        if (level < 1 || level > MAX_LEVEL) {
            throw new IllegalArgumentException("Farm level must be 1-" + MAX_LEVEL + ", got " + level);
        }
        return level;
    }

    /** Field width at a level. */
    public static int width(int level) { return WIDTH[check(level) - 1]; }

    /** Field length at a level, which is also how far the carriage travels. */
    public static int length(int level) { return LENGTH[check(level) - 1]; }

    private static Cell c(int x, int y, int z, FarmPart part, Facing facing) {
        return new Cell(x, y, z, part, facing);
    }

    private List<Cell> build() {
        List<Cell> out = new ArrayList<>();
        int w = width(level), len = length(level);

        if (crop != null) {
            // Field: z 1..len, so the harvesters resting at z=0 never stand in a crop spot. The
            // middle column is water; with width 9 it is at x=4, four blocks from either edge.
            for (int x = 0; x < w; x++) {
                for (int z = 1; z <= len; z++) {
                    if (x == w / 2) {
                        out.add(c(x, 0, z, FarmPart.WATER, Facing.UP));
                    } else {
                        out.add(c(x, 0, z, FarmPart.SOIL, Facing.UP));
                        out.add(c(x, 1, z, FarmPart.CROP, Facing.UP));
                    }
                }
            }
        } else {
            for (int x : plotXs(w)) {
                for (int z = 2; z < len; z += PLOT_STEP) {
                    out.add(c(x, 0, z, FarmPart.SOIL, Facing.UP));
                    out.add(c(x, 1, z, FarmPart.TREE_PLOT, Facing.UP));
                }
            }
        }

        // Drive: gearbox, clutch, gearshift, then the gantry shaft to the far end.
        out.add(c(ARM_X, SHAFT_Y, DRIVE_Z, FarmPart.GEARBOX, Facing.EAST));
        out.add(c(ARM_X, SHAFT_Y, -2, FarmPart.CLUTCH, Facing.SOUTH));
        out.add(c(ARM_X - 1, SHAFT_Y, -2, FarmPart.CONTROLLER, Facing.UP));
        out.add(c(ARM_X, SHAFT_Y, -1, FarmPart.GEARSHIFT, Facing.SOUTH));
        for (int z = 0; z <= len; z++) {
            out.add(c(ARM_X, SHAFT_Y, z, FarmPart.GANTRY_SHAFT, Facing.SOUTH));
        }

        // The arm at home: carriage, chassis row, chest, tools.
        out.add(c(ARM_X, SHAFT_Y - 1, 0, FarmPart.GANTRY_CARRIAGE, Facing.DOWN));
        for (int x = ARM_X; x < w; x++) {
            out.add(c(x, 2, 0, FarmPart.CHASSIS, Facing.EAST));
        }
        out.add(c(ARM_X + 1, 3, 0, FarmPart.CONTRAPTION_CHEST, Facing.UP));
        if (crop != null) {
            for (int x = 0; x < w; x++) {
                out.add(c(x, 1, 0, FarmPart.HARVESTER, Facing.SOUTH));
            }
        } else {
            for (int x : plotXs(w)) {
                out.add(c(x, 1, 0, FarmPart.SAW, Facing.SOUTH));
            }
            if (level >= 2) {
                // Deployers trail one row behind the saws and plant into the plots they pass.
                for (int x = ARM_X + 1; x < w; x++) {
                    out.add(c(x, 2, -1, FarmPart.CHASSIS, Facing.EAST));
                }
                for (int x : plotXs(w)) {
                    out.add(c(x, 1, -1, FarmPart.DEPLOYER, Facing.DOWN));
                }
            }
        }

        // Racks beside the home end, the hut in front of them.
        out.add(c(-4, 1, 1, FarmPart.RACK, Facing.UP));
        out.add(c(-4, 1, 2, FarmPart.RACK, Facing.UP));
        out.add(c(-4, 1, 0, FarmPart.HUT, Facing.SOUTH));

        if (level == 1) windmill(out);
        return out;
    }

    /** Level 1: a bearing facing north into the drive gearbox's back, and four sail arms. */
    private static void windmill(List<Cell> out) {
        int cx = ARM_X, cy = SHAFT_Y, sz = DRIVE_Z - 2;
        out.add(c(cx, cy, DRIVE_Z - 1, FarmPart.WINDMILL_BEARING, Facing.NORTH));
        out.add(c(cx, cy, sz, FarmPart.SAIL_FRAME, Facing.NORTH));
        // Each arm is two wide, as on the shared power train; arm 3 keeps the lowest sail at y=1.
        for (int k = 1; k <= SAIL_ARM; k++) {
            int[][] sails = {{cx + k, cy}, {cx + k, cy + 1}, {cx - k, cy}, {cx - k, cy - 1},
                    {cx, cy + k}, {cx - 1, cy + k}, {cx, cy - k}, {cx + 1, cy - k}};
            for (int[] s : sails) out.add(c(s[0], s[1], sz, FarmPart.SAIL, Facing.NORTH));
        }
    }

    /** Plot columns: x = 1, 4, 7... inside the width. */
    private static List<Integer> plotXs(int width) {
        List<Integer> xs = new ArrayList<>();
        for (int x = 1; x < width; x += PLOT_STEP) xs.add(x);
        return xs;
    }

    public int level() { return level; }

    /** The crop, or null for a tree farm. */
    @Nullable
    public CropType crop() { return crop; }

    /** Whether this is a tree farm. */
    public boolean trees() { return crop == null; }

    public List<Cell> cells() { return cells; }

    public List<Cell> cells(FarmPart part) {
        return cells.stream().filter(c -> c.part() == part).toList();
    }

    /** The power train from level 2 on, relative to the drive point; null at level 1. */
    @Nullable
    public PowerTrain power() { return power; }

    /** Cells plus the power train's cells and deco, shifted onto the drive point. */
    private List<int[]> allPositions() {
        List<int[]> out = new ArrayList<>();
        cells.forEach(c -> out.add(new int[]{c.x(), c.y(), c.z()}));
        if (power != null) {
            power.cells().forEach(c -> out.add(new int[]{DRIVE_X + c.x(), DRIVE_Y + c.y(), DRIVE_Z + c.z()}));
            power.deco().forEach(d -> out.add(new int[]{DRIVE_X + d.x(), DRIVE_Y + d.y(), DRIVE_Z + d.z()}));
        }
        return out;
    }

    public int minX() { return allPositions().stream().mapToInt(p -> p[0]).min().orElseThrow(); }
    public int minY() { return allPositions().stream().mapToInt(p -> p[1]).min().orElseThrow(); }
    public int minZ() { return allPositions().stream().mapToInt(p -> p[2]).min().orElseThrow(); }
    public int maxX() { return allPositions().stream().mapToInt(p -> p[0]).max().orElseThrow(); }
    public int maxY() { return allPositions().stream().mapToInt(p -> p[1]).max().orElseThrow(); }
    public int maxZ() { return allPositions().stream().mapToInt(p -> p[2]).max().orElseThrow(); }
}
