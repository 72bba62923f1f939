/*
 * Builds the watermill's block plan for levels 1 to 3 as an ordered list of cells in layout
 * coordinates. build writes the floor, the house, the roof, the wheel troughs, the drive shaft,
 * the controller and the hut into a map keyed by position. A later write to the same position
 * replaces the earlier part, so the order of these steps decides which part wins. The query
 * methods filter or scan the finished list; WatermillPositions uses them to place the live blocks
 * in the world.
 */
package com.albevo.factory.watermill.layout;

import com.albevo.farm.layout.Facing;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The watermill's plan: every cell of the structure with its part, in layout coordinates.
 */
public final class WatermillLayout {

    /**
     * Level equals wheel count, so a level 3 mill has 3 wheels, at x=0, 1 and 2.
     */
    public static final int MAX_LEVEL = 3;
    public static final int FLOOR_Y = -2;

    /**
     * Floor bounds. The floor spans 13 by 9 cells and sets minX, maxX, minZ and maxZ, since no
     * other part reaches beyond it.
     */
    private static final int MIN_X = -8;
    private static final int MAX_X = 4;
    private static final int MIN_Z = -4;
    private static final int MAX_Z = 4;
    /**
     * House walls lie on these lines, and the house floor is the strict interior, x -6..-2 and z
     * -2..2.
     */
    private static final int HOUSE_W = -7;
    private static final int HOUSE_E = -1;
    private static final int HOUSE_N = -3;
    private static final int HOUSE_S = 3;

    private static final int WALL_TOP = 2;

    private static final int CLUTCH_X = -3;

    private final int level;
    private final List<WatermillCell> cells;

    /**
     * The cell list is built once and wrapped unmodifiable, so every query sees the same plan.
     */
    private WatermillLayout(int level) {
        this.level = level;
        this.cells = Collections.unmodifiableList(build());
    }

    /**
     * Only levels 1 to 3 are accepted; 0 or 4 throws.
     */
    public static WatermillLayout of(int level) {
        if (level < 1 || level > MAX_LEVEL) {
            throw new IllegalArgumentException("Watermill level must be 1-" + MAX_LEVEL + ", got " + level);
        }

        return new WatermillLayout(level);
    }

    public static int wheels(int level) {
        return level;
    }

    /**
     * Positions are keyed as strings such as "-3,0,0", so two puts at the same coordinates hit the
     * same entry.
     */
    private static String key(int x, int y, int z) {
        return x + "," + y + "," + z;
    }

    /**
     * A put on an existing key replaces the cell, but LinkedHashMap keeps the key's first
     * insertion position. The list order therefore follows the first write, while the part comes
     * from the last write.
     */
    private static void put(Map<String, WatermillCell> grid, int x, int y, int z, WatermillPart part, Facing facing) {
        grid.put(key(x, y, z), new WatermillCell(x, y, z, part, facing));
    }

    private static void put(Map<String, WatermillCell> grid, int x, int y, int z, WatermillPart part) {
        put(grid, x, y, z, part, Facing.UP);
    }

    private List<WatermillCell> build() {
        Map<String, WatermillCell> grid = new LinkedHashMap<>();

        for (int x = MIN_X; x <= MAX_X; x++) {
            for (int z = MIN_Z; z <= MAX_Z; z++) {
                boolean inside = x > HOUSE_W && x < HOUSE_E && z > HOUSE_N && z < HOUSE_S;
                put(grid, x, FLOOR_Y, z, inside ? WatermillPart.HOUSE_FLOOR : WatermillPart.FLOOR);
            }
        }

        house(grid);
        roof(grid);

        int wheelCount = wheels(level);
        // Runs one column past the wheels. At level 2, columns x=0 and 1 get wheels and x=2
        // becomes the closing column.
        for (int x = 0; x <= wheelCount; x++) {
            boolean end = x == wheelCount;

            put(grid, x, 1, -2, WatermillPart.TROUGH);

            put(grid, x, 2, -3, WatermillPart.TROUGH);
            put(grid, x, 2, 3, WatermillPart.TROUGH);

            for (int y = -1; y <= 1; y++) {
                put(grid, x, y, 3, WatermillPart.TROUGH);
            }

            if (end) {
                //The last column closes the trough off.
                for (int z = -2; z <= 2; z++) {
                    put(grid, x, 2, z, WatermillPart.TROUGH);
                }
                for (int y = -1; y <= 1; y++) {
                    put(grid, x, y, 2, WatermillPart.TROUGH);
                }
            } else {
                // Open columns carry FLOW over the wheel at y=2 and down its south side at z=2.
                // The TROUGH cells written above bound that channel.
                for (int z = -1; z <= 2; z++) {
                    put(grid, x, 2, z, WatermillPart.FLOW);
                }
                for (int y = -1; y <= 1; y++) {
                    put(grid, x, y, 2, WatermillPart.FLOW);
                }

                // A 3 by 3 block in the y-z plane: the centre (x,0,0) is the WHEEL that
                // WatermillPositions looks up, and the other eight cells are WHEEL_RIM.
                for (int y = -1; y <= 1; y++) {
                    for (int z = -1; z <= 1; z++) {
                        put(
                                grid,
                                x,
                                y,
                                z,
                                y == 0 && z == 0 ? WatermillPart.WHEEL : WatermillPart.WHEEL_RIM,
                                Facing.EAST
                        );
                    }
                }

                // Each open column gets one WATER source at its north end, next to the flow at
                // z=-1.
                put(grid, x, 2, -2, WatermillPart.WATER);
            }
        }

        //Along X: the drive shaft, with the clutch at X=CLUTCH_X.
        for (int x = MIN_X; x < 0; x++) {
            // Runs x=-8 to -1 at y=0, z=0. It overwrites the house wall cells at (-7,0,0) and
            // (-1,0,0), so the shaft passes through both end walls.
            put(grid, x, 0, 0, x == CLUTCH_X ? WatermillPart.CLUTCH : WatermillPart.SHAFT, Facing.EAST);
        }

        // The controller sits right under the clutch, inside the house.
        put(grid, CLUTCH_X, -1, 0, WatermillPart.CONTROLLER);

        // Written last and only once, so cells(HUT) always has exactly one entry, which
        // WatermillPositions uses as its origin.
        put(grid, -6, -1, -2, WatermillPart.HUT, Facing.SOUTH);

        return new ArrayList<>(grid.values());
    }

    /**
     * Walls rise from y=-1 to WALL_TOP on the house rectangle's outline only, with a post, beam or
     * wall chosen per cell.
     */
    private static void house(Map<String, WatermillCell> grid) {
        for (int y = -1; y <= WALL_TOP; y++) {
            for (int x = HOUSE_W; x <= HOUSE_E; x++) {
                for (int z = HOUSE_N; z <= HOUSE_S; z++) {
                    boolean onX = x == HOUSE_W || x == HOUSE_E;
                    boolean onZ = z == HOUSE_N || z == HOUSE_S;
                    if (!onX && !onZ) {
                        continue;
                    }

                    //Posts at the four corners and at X=-4 and X=-2 on the north and south walls;
                    //beams along the top, walls fill the rest.
                    boolean post = (onX && onZ) || (onZ && (x == -4 || x == -2));

                    if (post) {
                        put(grid, x, y, z, WatermillPart.POST);
                    } else if (y == WALL_TOP) {
                        // Beams on the north and south walls face EAST, and those on the east and
                        // west walls face SOUTH.
                        put(grid, x, y, z, WatermillPart.BEAM, onZ ? Facing.EAST : Facing.SOUTH);
                    } else {
                        put(grid, x, y, z, WatermillPart.WALL);
                    }
                }
            }
        }

        //The door sits in the south wall at X=-3.
        put(grid, -3, -1, HOUSE_S, WatermillPart.DOOR_LOWER, Facing.SOUTH);
        // Both door cells replace wall cells at x=-3, which is not a post column.
        put(grid, -3, 0, HOUSE_S, WatermillPart.DOOR_UPPER, Facing.SOUTH);
    }

    /**
     * Adds roof cells at y=3 to 6; the y=3 layers set maxY to 6 through the ridge cap.
     */
    private static void roof(Map<String, WatermillCell> grid) {
        //Rings over the house footprint, stepping inward toward the ridge.
        ring(grid, 3, MIN_X, 0, MIN_Z, MAX_Z);
        ring(grid, 3, HOUSE_W, HOUSE_E, HOUSE_N, HOUSE_S);
        ring(grid, 4, HOUSE_W + 1, HOUSE_E - 1, HOUSE_N + 1, HOUSE_S - 1);

        //Ridge: three wide, capped by a single row.
        for (int x = HOUSE_W + 2; x <= -3; x++) {
            for (int z = -1; z <= 1; z++) {
                put(grid, x, 5, z, WatermillPart.ROOF);
            }
            put(grid, x, 6, 0, WatermillPart.ROOF);
        }
    }

    /**
     * Writes ROOF only on the rectangle's edge. If x0 equals x1 or z0 equals z1, every cell in the
     * range is on the edge.
     */
    private static void ring(Map<String, WatermillCell> grid, int y, int x0, int x1, int z0, int z1) {
        for (int x = x0; x <= x1; x++) {
            for (int z = z0; z <= z1; z++) {
                if (x != x0 && x != x1 && z != z0 && z != z1) {
                    continue;
                }
                put(grid, x, y, z, WatermillPart.ROOF);
            }
        }
    }

    public int level() {
        return level;
    }

    public List<WatermillCell> cells() {
        return cells;
    }

    /**
     * Returns cells in list order; for WHEEL this is ascending x.
     */
    public List<WatermillCell> cells(WatermillPart part) {
        return cells.stream().filter(cell -> cell.part() == part).toList();
    }

    /**
     * The western end of the drive shaft, at (-8,0,0), outside the house's west wall. build always
     * writes it, since CLUTCH_X is -3, so orElseThrow does not fire.
     */
    public WatermillCell output() {
        return cells.stream()
                .filter(cell -> cell.part() == WatermillPart.SHAFT && cell.x() == MIN_X)
                .findFirst()
                .orElseThrow();
    }

    /**
     * These bounds scan the full list on every call. The floor alone guarantees the list is never
     * empty.
     */
    public int minX() {
        return cells.stream().mapToInt(WatermillCell::x).min().orElseThrow();
    }

    public int minY() {
        return cells.stream().mapToInt(WatermillCell::y).min().orElseThrow();
    }

    public int minZ() {
        return cells.stream().mapToInt(WatermillCell::z).min().orElseThrow();
    }

    public int maxX() {
        return cells.stream().mapToInt(WatermillCell::x).max().orElseThrow();
    }

    public int maxY() {
        return cells.stream().mapToInt(WatermillCell::y).max().orElseThrow();
    }

    public int maxZ() {
        return cells.stream().mapToInt(WatermillCell::z).max().orElseThrow();
    }
}
