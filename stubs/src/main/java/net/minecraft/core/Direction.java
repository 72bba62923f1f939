package net.minecraft.core;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import net.minecraft.util.StringRepresentable;

// Stand-in for Minecraft's Direction: the six block faces with their unit steps, axes and horizontal turns.
public enum Direction implements StringRepresentable {
    DOWN(0, -1, 0, Axis.Y, -1),
    UP(0, 1, 0, Axis.Y, -1),
    NORTH(0, 0, -1, Axis.Z, 2),
    SOUTH(0, 0, 1, Axis.Z, 0),
    WEST(-1, 0, 0, Axis.X, 1),
    EAST(1, 0, 0, Axis.X, 3);

    private final int stepX;
    private final int stepY;
    private final int stepZ;
    private final Axis axis;
    private final int data2d;

    Direction(int stepX, int stepY, int stepZ, Axis axis, int data2d) {
        this.stepX = stepX;
        this.stepY = stepY;
        this.stepZ = stepZ;
        this.axis = axis;
        this.data2d = data2d;
    }

    public int getStepX() { return stepX; }
    public int getStepY() { return stepY; }
    public int getStepZ() { return stepZ; }
    public Vec3i getNormal() { return new Vec3i(stepX, stepY, stepZ); }
    public Axis getAxis() { return axis; }
    public int get3DDataValue() { return ordinal(); }
    public int get2DDataValue() { return data2d; }

    public AxisDirection getAxisDirection() {
        return stepX + stepY + stepZ > 0 ? AxisDirection.POSITIVE : AxisDirection.NEGATIVE;
    }

    public Direction getOpposite() {
        return switch (this) {
            case DOWN -> UP;
            case UP -> DOWN;
            case NORTH -> SOUTH;
            case SOUTH -> NORTH;
            case WEST -> EAST;
            case EAST -> WEST;
        };
    }

    /** Clockwise seen from above: north, east, south, west. */
    public Direction getClockWise() {
        return switch (this) {
            case NORTH -> EAST;
            case EAST -> SOUTH;
            case SOUTH -> WEST;
            case WEST -> NORTH;
            default -> throw new IllegalStateException("Unable to get Y-rotated facing of " + this);
        };
    }

    public Direction getCounterClockWise() {
        return switch (this) {
            case NORTH -> WEST;
            case WEST -> SOUTH;
            case SOUTH -> EAST;
            case EAST -> NORTH;
            default -> throw new IllegalStateException("Unable to get CCW facing of " + this);
        };
    }

    public float toYRot() {
        return (data2d & 3) * 90F;
    }

    public static Direction from3DDataValue(int v) {
        return values()[Math.abs(v % 6)];
    }

    /**
     * Negative values wrap by floorMod in this stub, so -1 gives EAST; the game takes the absolute
     * value of v % 4, so -1 gives WEST there.
     */
    public static Direction from2DDataValue(int v) {
        return switch (Math.floorMod(v, 4)) {
            case 0 -> SOUTH;
            case 1 -> WEST;
            case 2 -> NORTH;
            default -> EAST;
        };
    }

    public static Direction fromYRot(double yRot) {
        return from2DDataValue((int) Math.floor(yRot / 90.0D + 0.5D) & 3);
    }

    /** The direction whose step is exactly (x, y, z), or null. */
    public static Direction fromDelta(int x, int y, int z) {
        for (Direction d : values()) {
            if (d.stepX == x && d.stepY == y && d.stepZ == z) return d;
        }
        return null;
    }

    public static Direction fromAxisAndDirection(Axis axis, AxisDirection dir) {
        for (Direction d : values()) {
            if (d.axis == axis && d.getAxisDirection() == dir) return d;
        }
        throw new IllegalArgumentException("No such direction: " + axis + " " + dir);
    }

    public static Direction byName(String name) {
        for (Direction d : values()) {
            if (d.getName().equals(name)) return d;
        }
        return null;
    }

    public String getName() { return name().toLowerCase(Locale.ROOT); }

    @Override
    public String getSerializedName() { return getName(); }

    @Override
    public String toString() { return getName(); }

    public enum Axis implements StringRepresentable {
        X, Y, Z;

        public String getName() { return name().toLowerCase(Locale.ROOT); }
        public boolean isHorizontal() { return this != Y; }
        public boolean isVertical() { return this == Y; }

        public int choose(int x, int y, int z) {
            return this == X ? x : this == Y ? y : z;
        }

        public double choose(double x, double y, double z) {
            return this == X ? x : this == Y ? y : z;
        }

        public static Axis byName(String name) {
            for (Axis a : values()) {
                if (a.getName().equals(name)) return a;
            }
            return null;
        }

        @Override
        public String getSerializedName() { return getName(); }

        @Override
        public String toString() { return getName(); }
    }

    public enum AxisDirection {
        POSITIVE(1), NEGATIVE(-1);

        private final int step;

        AxisDirection(int step) { this.step = step; }

        public int getStep() { return step; }
    }

    public enum Plane implements Iterable<Direction> {
        HORIZONTAL(NORTH, EAST, SOUTH, WEST),
        VERTICAL(UP, DOWN);

        private final List<Direction> faces;

        Plane(Direction... faces) { this.faces = List.of(faces); }

        @Override
        public Iterator<Direction> iterator() { return faces.iterator(); }

        public boolean test(Direction d) { return d != null && faces.contains(d); }
    }
}
