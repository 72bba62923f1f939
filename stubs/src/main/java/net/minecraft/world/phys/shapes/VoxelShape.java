package net.minecraft.world.phys.shapes;

import java.util.List;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;

// Stand-in for Minecraft's VoxelShape: a block-local union of boxes (no voxel grid).
public class VoxelShape {
    private final List<AABB> boxes;

    /** Host-side: the shape made of these boxes, in block-local coordinates (0..1 for a full block). */
    public VoxelShape(List<AABB> boxes) {
        this.boxes = List.copyOf(boxes);
    }

    public boolean isEmpty() {
        return boxes.isEmpty();
    }

    public List<AABB> toAabbs() {
        return boxes;
    }

    /** Lowest coordinate along the axis, or +infinity when empty. */
    public double min(Direction.Axis axis) {
        double m = Double.POSITIVE_INFINITY;
        for (AABB b : boxes) m = Math.min(m, axis.choose(b.minX, b.minY, b.minZ));
        return m;
    }

    /** Highest coordinate along the axis, or -infinity when empty. */
    public double max(Direction.Axis axis) {
        double m = Double.NEGATIVE_INFINITY;
        for (AABB b : boxes) m = Math.max(m, axis.choose(b.maxX, b.maxY, b.maxZ));
        return m;
    }

    public AABB bounds() {
        if (boxes.isEmpty()) throw new UnsupportedOperationException("No bounds for empty shape.");
        AABB r = boxes.get(0);
        for (AABB b : boxes) r = r.minmax(b);
        return r;
    }
}
