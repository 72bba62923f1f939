/*
 * Holds no eye height or attachment points, which Minecraft's record carries and scales along with
 * the size.
 */
package net.minecraft.world.entity;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

// Stand-in for Minecraft's EntityDimensions: an entity's width and height.
public record EntityDimensions(float width, float height, boolean fixed) {
    public static EntityDimensions scalable(float width, float height) {
        return new EntityDimensions(width, height, false);
    }

    public static EntityDimensions fixed(float width, float height) {
        return new EntityDimensions(width, height, true);
    }

    /** The box standing on (x, y, z), centred horizontally. */
    public AABB makeBoundingBox(double x, double y, double z) {
        double r = width / 2.0;
        return new AABB(x - r, y, z - r, x + r, y + height, z + r);
    }

    public AABB makeBoundingBox(Vec3 pos) {
        return makeBoundingBox(pos.x, pos.y, pos.z);
    }

    public EntityDimensions scale(float factor) {
        return fixed || factor == 1.0F ? this : new EntityDimensions(width * factor, height * factor, false);
    }
}
