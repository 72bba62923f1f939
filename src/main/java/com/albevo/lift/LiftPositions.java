/*
 * Converts points of the lift layout into world positions for a lift whose hut sits at hut and is
 * placed with rotationMirror. Each per-floor accessor turns a floor index into a local slab height
 * with slab, asks LiftLayout for the local point at that height, and maps it through world. bounds
 * and shaft derive boxes from fixed local corners. The anchor methods and basementOrder use
 * contact points one floor past the ends of the floor list.
 */
package com.albevo.lift;

import com.ldtteam.structurize.api.RotationMirror;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

import org.jetbrains.annotations.Nullable;

public record LiftPositions(BlockPos hut, RotationMirror rotationMirror) {

    public BlockPos world(BlockPos local) {
        // The local point is first made relative to LiftLayout.HUT, then transformed, then offset
        // from hut, so LiftLayout.HUT itself always maps to hut.
        return hut.offset(rotationMirror.applyToPos(local.subtract(LiftLayout.HUT)));
    }

    public Direction world(Direction local) {
        // The direction's unit normal is transformed as if it were a position; fromDelta gives
        // null when the result is not a single-axis unit step, and then the local direction is
        // returned unchanged.
        BlockPos n = rotationMirror.applyToPos(new BlockPos(local.getNormal()));
        Direction d = Direction.fromDelta(n.getX(), n.getY(), n.getZ());
        return d == null ? local : d;
    }

    /** Local Y of a floor's slab: floors are five blocks apart, starting at 1. */
    public static int slab(int floor) {
        // For example, floor 0 gives 1, floor 2 gives 11 and floor -1 gives -4, so basements get
        // negative slabs.
        return 1 + floor * LiftLayout.FLOOR_HEIGHT;
    }

    public BlockPos contact(int floor) {
        return world(LiftLayout.contact(slab(floor)));
    }

    public BlockPos lobby(int floor) {
        return world(LiftLayout.lobby(slab(floor)));
    }

    public BlockPos callButton(int floor) {
        return world(LiftLayout.callButton(slab(floor)));
    }

    public BlockPos pulley(int topFloor) {
        return world(LiftLayout.pulley(slab(topFloor)));
    }

    /** The lift's whole world footprint for floors bottom..top, as {min, max} corners —
     *  two opposite corner transforms span the box, so the span is their bounds. */
    public BlockPos[] bounds(int bottom, int top) {
        // For bottom 0 and top 1 the local corners span heights 0 to 11; a rotation or mirror can
        // swap which corner is smaller, hence the min and max below.
        BlockPos a = world(new BlockPos(0, slab(bottom) - 1, 0));
        BlockPos b = world(new BlockPos(4, slab(top) + 5, 7));
        return new BlockPos[]{new BlockPos(Math.min(a.getX(), b.getX()),
                Math.min(a.getY(), b.getY()), Math.min(a.getZ(), b.getZ())),
                new BlockPos(Math.max(a.getX(), b.getX()), Math.max(a.getY(), b.getY()),
                        Math.max(a.getZ(), b.getZ()))};
    }

    /** The shaft column the cabin rides, as two opposite corners in world space. */
    public BlockPos[] shaft(int bottom, int top) {
        // These corners are not sorted, so either may hold the smaller coordinate after the
        // transform; the top corner is four blocks above the top slab.
        return new BlockPos[]{world(new BlockPos(1, slab(bottom), 4)),
                world(new BlockPos(3, slab(top) + 5 - 1, 6))};
    }

    /** The contact point one floor above the top floor. */
    public BlockPos upAnchor(int top) {
        // top + 1 need not be a built floor; only its contact position is computed.
        return contact(top + 1);
    }

    /** The contact point one floor below the bottom floor. */
    public BlockPos downAnchor(int bottom) {
        return contact(bottom - 1);
    }

    /** The floor (the bottom one or the one beneath it) whose contact point is the order
     *  position, or null if neither matches. */
    @Nullable
    public Integer basementOrder(List<Integer> floors, BlockPos order) {
        if (floors.isEmpty()) return null;
        int bottom = floors.get(0);
        // The bottom floor is tried before the one beneath it, so the bottom floor wins if both
        // contact points were equal.
        for (int k = bottom; k >= bottom - 1; k--) {
            if (contact(k).equals(order)) return k;
        }
        return null;
    }
}
