/*
 * An immutable double vector whose arithmetic returns new instances. Normalize gives ZERO for
 * lengths under 1.0E-4 instead of dividing, and equality compares components with Double.compare,
 * so 0.0 and -0.0 differ.
 */
package net.minecraft.world.phys;

import net.minecraft.core.Vec3i;

// Stand-in for Minecraft's Vec3: an immutable double x/y/z vector.
public class Vec3 {
    public static final Vec3 ZERO = new Vec3(0.0D, 0.0D, 0.0D);

    public final double x;
    public final double y;
    public final double z;

    public Vec3(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public static Vec3 atLowerCornerOf(Vec3i p) {
        return new Vec3(p.getX(), p.getY(), p.getZ());
    }

    public static Vec3 atCenterOf(Vec3i p) {
        return new Vec3(p.getX() + 0.5D, p.getY() + 0.5D, p.getZ() + 0.5D);
    }

    public static Vec3 atBottomCenterOf(Vec3i p) {
        return new Vec3(p.getX() + 0.5D, p.getY(), p.getZ() + 0.5D);
    }

    public double x() { return x; }
    public double y() { return y; }
    public double z() { return z; }

    public Vec3 add(double dx, double dy, double dz) { return new Vec3(x + dx, y + dy, z + dz); }
    public Vec3 add(Vec3 v) { return add(v.x, v.y, v.z); }
    public Vec3 subtract(double dx, double dy, double dz) { return add(-dx, -dy, -dz); }
    public Vec3 subtract(Vec3 v) { return add(-v.x, -v.y, -v.z); }
    public Vec3 scale(double k) { return new Vec3(x * k, y * k, z * k); }
    public Vec3 vectorTo(Vec3 v) { return new Vec3(v.x - x, v.y - y, v.z - z); }

    public double lengthSqr() { return x * x + y * y + z * z; }
    public double length() { return Math.sqrt(lengthSqr()); }
    public double horizontalDistance() { return Math.sqrt(x * x + z * z); }

    public Vec3 normalize() {
        double len = length();
        return len < 1.0E-4D ? ZERO : new Vec3(x / len, y / len, z / len);
    }

    public double distanceToSqr(double ox, double oy, double oz) {
        double dx = ox - x, dy = oy - y, dz = oz - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public double distanceToSqr(Vec3 v) { return distanceToSqr(v.x, v.y, v.z); }
    public double distanceTo(Vec3 v) { return Math.sqrt(distanceToSqr(v)); }

    @Override
    public boolean equals(Object o) {
        return o instanceof Vec3 v && Double.compare(v.x, x) == 0 && Double.compare(v.y, y) == 0
                && Double.compare(v.z, z) == 0;
    }

    @Override
    public int hashCode() {
        return (Double.hashCode(x) * 31 + Double.hashCode(y)) * 31 + Double.hashCode(z);
    }

    @Override
    public String toString() { return "(" + x + ", " + y + ", " + z + ")"; }
}
