/*
 * Builds the fixed cell list of the andesite factory once per instance and exposes it read-only,
 * with filtering by part and bounding coordinates. The static factory checks the level, the
 * constructor builds the list, and every later query reads that same unmodifiable list.
 */
package com.albevo.factory.andesite.layout;

import com.albevo.farm.layout.Facing;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Cell layout of the andesite factory in its own local frame, relative to the
 * centre of the floor.
 */
public final class AndesiteLayout {

    public static final int MAX_LEVEL = 3;
    /** Last x of the shaft row. */
    public static final int STUB_END = 4;

    /**
     * Row of the basin, pipes and back strip, one above the y 0 floor; the press sits at y 3, two
     * above it.
     */
    private static final int BASIN_Y = 1;

    private final int level;
    private final List<AndesiteCell> cells;

    private AndesiteLayout(int level) {
        this.level = level;
        // Wrapped as unmodifiable so callers of cells() cannot change the list that every other
        // query reads.
        this.cells = Collections.unmodifiableList(build());
    }

    public static AndesiteLayout of(int level) {
        // Valid levels are 1 to MAX_LEVEL inclusive; 0, negatives or 4 throw before any cells are
        // built.
        if (level < 1 || level > MAX_LEVEL) {
            throw new IllegalArgumentException("Andesite factory level must be 1-3, got " + level);
        }
        return new AndesiteLayout(level);
    }

    /** Short builder: position + what it is + where it faces. */
    private static AndesiteCell c(int x, int y, int z, AndesitePart part, Facing facing) {
        return new AndesiteCell(x, y, z, part, facing);
    }

    /**
     * Produces 58 cells: 45 floor cells (x -4..4 by z -2..2), basin, press, 4 shafts, 4 pipes and
     * 3 back-strip cells.
     */
    private List<AndesiteCell> build() {
        List<AndesiteCell> out = new ArrayList<>();
        // 9x5 floor.
        for (int x = -4; x <= 4; x++) {
            for (int z = -2; z <= 2; z++) {
                out.add(c(x, 0, z, AndesitePart.FLOOR, Facing.UP));
            }
        }
        // Basin with the press two blocks above it.
        out.add(c(0, BASIN_Y, 0, AndesitePart.BASIN, Facing.UP));
        out.add(c(0, 3, 0, AndesitePart.PRESS, Facing.EAST));
        // Shaft row driving the press from the east.
        for (int x = 1; x <= STUB_END; x++) {
            out.add(c(x, 3, 0, AndesitePart.SHAFT, Facing.EAST));
        }
        // Pipe line feeding the basin from the west.
        for (int x = -1; x >= -4; x--) {
            out.add(c(x, BASIN_Y, 0, AndesitePart.PIPE, Facing.EAST));
        }
        // Back strip: rack, controller and hut.
        out.add(c(0, BASIN_Y, 2, AndesitePart.RACK, Facing.UP));
        out.add(c(2, BASIN_Y, 2, AndesitePart.CONTROLLER, Facing.UP));
        out.add(c(-2, BASIN_Y, 2, AndesitePart.HUT, Facing.SOUTH));
        return out;
    }

    public int level() { return level; }

    public List<AndesiteCell> cells() { return cells; }

    public List<AndesiteCell> cells(AndesitePart part) {
        // Returns a new list on each call; HUT yields one cell, FLOOR 45.
        return cells.stream().filter(c -> c.part() == part).toList();
    }

    /**
     * Bounds cover every cell, here x -4..4, y 0..3, z -2..2; orElseThrow fires only on an empty
     * list, which build never produces.
     */
    public int minX() { return cells.stream().mapToInt(AndesiteCell::x).min().orElseThrow(); }
    public int minY() { return cells.stream().mapToInt(AndesiteCell::y).min().orElseThrow(); }
    public int minZ() { return cells.stream().mapToInt(AndesiteCell::z).min().orElseThrow(); }
    public int maxX() { return cells.stream().mapToInt(AndesiteCell::x).max().orElseThrow(); }
    public int maxY() { return cells.stream().mapToInt(AndesiteCell::y).max().orElseThrow(); }
    public int maxZ() { return cells.stream().mapToInt(AndesiteCell::z).max().orElseThrow(); }
}
