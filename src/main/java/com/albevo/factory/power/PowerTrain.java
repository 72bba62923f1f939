/*
 * Builds the block layout of the power plant for levels 1 to 3 as two read-only lists: machine
 * cells (PowerCell) and decoration (PowerDeco). `of` checks the level and floor, and the
 * constructor then fills both lists once. Level 1 runs `windmill`. Levels 2 and 3 run `boiler`,
 * which ends with `boilerHouse`. Both paths share `stage` for cog-stair steps. After construction
 * the lists never change, and callers look up cells by part through `cells(part)`, `cell` and
 * `heater`.
 */
package com.albevo.factory.power;

import com.albevo.factory.deco.DecoPart;
import com.albevo.farm.layout.Facing;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The shared power plant, level 1-3, as pure data: the machine cells and the
 * decoration around them. Level 1 is a windmill on a cog stair, levels 2 and 3
 * a boiler with a heater, tank stack and steam engine.
 *
 * <p>Coordinates are relative to the drive point at (0,0,0).
 */
public final class PowerTrain {

    /**
     * Upper bound that `of` enforces. A level above it is rejected before any cell is built.
     */
    public static final int MAX_LEVEL = 3;

    /** Cog stages in the windmill's stair. */
    public static final int STAGES = 4;

    /** Position of the boiler's tank column, and how many tanks it holds. */
    public static final int TANK_X = -2;
    public static final int TANK_Z = -3;
    /**
     * The tanks fill y = -4 to -1, between the heater at y = -5 and the steam engine at y = 0.
     */
    public static final int TANKS = 4;

    /** The z of the sails, the end of the water pipe and the catwalk. */
    public static final int EDGE_Z = -6;

    private final int level;
    /**
     * `arm` and `floorDy` are read only while the constructor builds the lists. No accessor
     * exposes them.
     */
    private final int arm;
    private final int floorDy;
    private final List<PowerCell> cells;
    private final List<PowerDeco> deco;

    public record PowerCell(int x, int y, int z, PowerPart part, Facing facing) {}

    public record PowerDeco(int x, int y, int z, DecoPart part, Facing facing) {}

    private PowerTrain(int level, int arm, int floorDy) {
        this.level = level;
        this.arm = arm;
        this.floorDy = floorDy;
        var cells = new ArrayList<PowerCell>();
        var deco = new ArrayList<PowerDeco>();
        // The fields above must be assigned before this branch, because `windmill`, `boiler` and
        // `boilerHouse` read `level`, `arm` and `floorDy`.
        if (level == 1) {
            windmill(cells, deco);
        } else {
            boiler(cells, deco);
        }
        // The working lists are wrapped in read-only views and not kept elsewhere, so the cells
        // and decoration are fixed once the object exists.
        this.cells = Collections.unmodifiableList(cells);
        this.deco = Collections.unmodifiableList(deco);
    }

    /**
     * @param arm     the sail arm length on level 1, the catwalk half-width on
     *                the boiler levels
     * @param floorDy the plant floor relative to the drive point, at most -1
     */
    public static PowerTrain of(int level, int arm, int floorDy) {
        // `arm` is not checked here. A zero or negative `arm` builds no sails on level 1 and no
        // catwalk on the boiler levels.
        if (level < 1 || level > MAX_LEVEL) {
            throw new IllegalArgumentException("Power level must be 1-" + MAX_LEVEL + ", got " + level);
        }
        if (floorDy > -1) {
            throw new IllegalArgumentException("The floor must be below the drive point, got " + floorDy);
        }
        return new PowerTrain(level, arm, floorDy);
    }

    /**
     * Uses an arm of 4, which gives 32 sail cells on level 1 and a 9-block catwalk on the boiler
     * levels.
     */
    public static PowerTrain of(int level, int floorDy) {
        return of(level, 4, floorDy);
    }

    /**
     * One step of the cog stair: a small and a large cog, one block lower and
     * one block further along per stage.
     *
     * @param y the stage index
     */
    private static void stage(List<PowerCell> cells, int y) {
        // Stage 0 puts the small cog at (-3,3,-3) and the large cog at (-4,3,-4). Stage 3 puts the
        // small cog at (0,0,0), the drive point, and the large cog at (-1,0,-1).
        cells.add(new PowerCell(-3 + y, 3 - y, -3 + y, PowerPart.SMALL_COG, Facing.UP));
        cells.add(new PowerCell(-4 + y, 3 - y, -4 + y, PowerPart.LARGE_COG, Facing.UP));
    }

    /**
     * Level 1: the cog stair up to a gearbox, the windmill bearing and its sails,
     * with a mast and a lamp as decoration.
     */
    private void windmill(List<PowerCell> cells, List<PowerDeco> deco) {
        // Cog stair from the drive point up to the windmill.
        for (int s = 0; s < STAGES; s++) {
            stage(cells, s);
        }

        // Gearbox, bearing and sail core in a row at (-4,4), going north.
        int w = 4;
        int wy = 4;
        // The gearbox sits directly above stage 0's large cog at (-4,3,-4). The bearing and the
        // sail core follow at z = -5 and z = -6.
        cells.add(new PowerCell(-w, wy, -w, PowerPart.GEARBOX, Facing.EAST));
        cells.add(new PowerCell(-w, wy, -w - 1, PowerPart.WINDMILL_BEARING, Facing.NORTH));
        cells.add(new PowerCell(-w, wy, -w - 2, PowerPart.SAIL_CORE, Facing.NORTH));

        // Four sail arms, each two blocks wide.
        for (int k = 1; k <= arm; k++) {
            sail(cells, -w + k, wy);
            sail(cells, -w + k, wy + 1);
            sail(cells, -w - k, wy);
            sail(cells, -w - k, wy - 1);
            sail(cells, -w, wy + k);
            sail(cells, -w - 1, wy + k);
            sail(cells, -w, wy - k);
            sail(cells, -w + 1, wy - k);
        }

        // Mast from the floor up under the cogs, and a lamp above the gearbox.
        int wx = -w;
        int wz = -w;
        // With `floorDy` -1 the mast runs from y = -1 to 2, four supports, and stops just under
        // stage 0's cogs at y = 3.
        for (int y = floorDy; y < 3; y++) {
            deco.add(new PowerDeco(wx, y, wz, DecoPart.SUPPORT, Facing.UP));
        }
        deco.add(new PowerDeco(wx, wy + 1, wz, DecoPart.LAMP, Facing.UP));
    }

    private static void sail(List<PowerCell> cells, int x, int y) {
        // Every sail lies at z = -6, the same plane as the sail core.
        cells.add(new PowerCell(x, y, EDGE_Z, PowerPart.SAIL, Facing.NORTH));
    }

    /**
     * Levels 2 and 3: the boiler at {@link #TANK_X}, {@link #TANK_Z} and its
     * route to the drive point. Level 2 uses the last two cog stages, level 3 a
     * chain of shafts and gearboxes.
     */
    private void boiler(List<PowerCell> cells, List<PowerDeco> deco) {
        // Heater: magma on level 2, the burner on level 3.
        cells.add(new PowerCell(TANK_X, -5, TANK_Z, level == 2 ? PowerPart.MAGMA : PowerPart.BURNER, Facing.SOUTH));

        // Tank stack above the heater.
        for (int y = 1; y <= TANKS; y++) {
            // Tanks are added bottom-up, so the first TANK cell in the list is the lowest one at y
            // = -4. Lookups that take the first TANK rely on this order.
            cells.add(new PowerCell(TANK_X, -5 + y, TANK_Z, PowerPart.TANK, Facing.UP));
        }

        // The steam engine and the shaft it drives.
        cells.add(new PowerCell(TANK_X, 0, TANK_Z, PowerPart.STEAM_ENGINE, Facing.NORTH));
        // The shaft is at y = 2, leaving y = 1 empty between the engine and the shaft.
        cells.add(new PowerCell(TANK_X, 2, TANK_Z, PowerPart.ENGINE_SHAFT, Facing.NORTH));

        // Water pipe running north to the edge.
        for (int z = TANK_Z - 1; z >= EDGE_Z; z--) {
            // Three pipe cells at z = -4, -5 and -6, level with the lowest tank at y = -4.
            cells.add(new PowerCell(TANK_X, -4, z, PowerPart.WATER_PIPE, Facing.NORTH));
        }

        if (level == 2) {
            // Output gearbox into the last two cog stages.
            cells.add(new PowerCell(TANK_X, 2, TANK_Z + 1, PowerPart.GEARBOX, Facing.EAST));
            // Stage 2 adds a small cog at (-1,1,-1) and a large cog at (-2,1,-2), the large one
            // just under the output gearbox at (-2,2,-2). Stage 3 then reaches the drive point.
            stage(cells, 2);
            stage(cells, 3);
        } else {
            // Shafts and gearboxes east, then south, then down to the drive point.
            cells.add(new PowerCell(TANK_X, 2, TANK_Z + 1, PowerPart.GEARBOX, Facing.UP));
            // The chain runs (-2,2,-2) → (-1,2,-2) → (0,2,-2) → (0,2,-1) → (0,2,0), then down to
            // (0,0,0). Level 3 therefore holds three GEARBOX cells, so `cell(GEARBOX)` throws on
            // this level.
            cells.add(new PowerCell(-1, 2, TANK_Z + 1, PowerPart.SHAFT, Facing.EAST));
            cells.add(new PowerCell(0, 2, TANK_Z + 1, PowerPart.GEARBOX, Facing.UP));
            cells.add(new PowerCell(0, 2, TANK_Z + 2, PowerPart.SHAFT, Facing.NORTH));
            cells.add(new PowerCell(0, 2, 0, PowerPart.GEARBOX, Facing.EAST));
            cells.add(new PowerCell(0, 1, 0, PowerPart.SHAFT, Facing.UP));
            cells.add(new PowerCell(0, 0, 0, PowerPart.SHAFT, Facing.UP));
        }

        // Adds the boiler decoration after every machine cell has been placed.
        boilerHouse(deco);
    }

    /**
     * Decoration around the boiler: a wall column with decals and a lamp, and a
     * catwalk with railing, supports and lamps.
     */
    private void boilerHouse(List<PowerDeco> deco) {
        int wx = -4;
        // The column top depends on `arm`: with `arm` 4 the sheets stop at y = 7 and the bars sit
        // at y = 8. `floor` is never above y = -5, the heater's level, even when `floorDy` is -1.
        int top = 4 + arm;
        int floor = Math.min(floorDy, -5);

        // Sheet column from the floor up to the top, bars on top of it.
        for (int y = floor; y < top; y++) {
            deco.add(new PowerDeco(wx, y, -4, DecoPart.SHEET, Facing.UP));
        }
        deco.add(new PowerDeco(wx, top, -4, DecoPart.BARS, Facing.UP));

        // Fire and fluid decals, and a lamp; level 3 gets the warning lamp.
        deco.add(new PowerDeco(wx + 1, -5, -4, DecoPart.DECAL_FIRE, Facing.EAST));
        deco.add(new PowerDeco(wx + 1, -4, -4, DecoPart.DECAL_FLUID, Facing.EAST));
        // The lamp and both decals face east at x = -3, on the side of the sheet column at z = -4.
        deco.add(new PowerDeco(wx + 1, -1, -4, level == 3 ? DecoPart.LAMP_WARN : DecoPart.LAMP, Facing.EAST));

        // The catwalk at y=1 with its railing, supports at both ends and lamps on top.
        int cy = 1;
        // With `arm` 4 this runs over x = -8 to 0, giving nine catwalk cells and nine railing
        // cells, all at z = -6.
        for (int x = wx - arm; x <= wx + arm; x++) {
            deco.add(new PowerDeco(x, cy, EDGE_Z, DecoPart.CATWALK, Facing.UP));
            deco.add(new PowerDeco(x, cy + 1, EDGE_Z, DecoPart.RAILING, Facing.NORTH));
        }
        for (int x : new int[]{wx - arm, wx + arm}) {
            // Supports fill from `floorDy` up to y = 0, just under the catwalk, and each end gets
            // a lamp above its railing at y = 3.
            for (int y = floorDy; y < cy; y++) {
                deco.add(new PowerDeco(x, y, EDGE_Z, DecoPart.SUPPORT, Facing.UP));
            }
            deco.add(new PowerDeco(x, cy + 2, EDGE_Z, DecoPart.LAMP, Facing.UP));
        }
    }

    public int level() {
        return level;
    }

    public List<PowerCell> cells() {
        return cells;
    }

    public List<PowerDeco> deco() {
        return deco;
    }

    public List<PowerCell> cells(PowerPart part) {
        // Builds a new read-only list on each call, keeping build order. It is empty when the part
        // is absent.
        return cells.stream().filter(c -> c.part() == part).toList();
    }

    /**
     * Find the one cell of a kind, or fail loudly.
     */
    public PowerCell cell(PowerPart part) {
        // Accepts exactly one match. WINDMILL_BEARING on level 2 (0 matches) or GEARBOX on level 3
        // (3 matches) ends in `IllegalStateException`.
        var matches = cells(part);
        if (matches.size() != 1) {
            throw new IllegalStateException(part + " appears " + matches.size() + " times at level " + level);
        }
        return matches.get(0);
    }

    /** Level 1 has no heater (null), level 2 magma, level 3 the burner. */
    public PowerCell heater() {
        // Returns the first heater found. On levels 2 and 3 there is exactly one heater: magma or
        // the burner.
        var matches = cells.stream()
                .filter(c -> c.part() == PowerPart.MAGMA || c.part() == PowerPart.BURNER)
                .toList();
        return matches.isEmpty() ? null : matches.get(0);
    }
}
