/*
 * Tests whether an entity fits at a block, and finds the nearest such block around a center by
 * calling stands for each position of a cube.
 */
package com.albevo.ai;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Where workers can actually stand.
 */
public final class CitizenSpots {

    private CitizenSpots() {
    }

    /**
     * Could {@code entity} actually stand with its center at {@code p} - on a
     * sturdy floor, out of fluid, without colliding.
     */
    public static boolean stands(final Entity entity, final BlockPos p) {
        final Level level = entity.level();
        // isLoaded comes first, so none of the later tests reads an unloaded position.
        return level.isLoaded(p)
                && level.getFluidState(p).isEmpty()
                && level.getBlockState(p.below()).isFaceSturdy(level, p.below(), Direction.UP)
                // Leaves do not count as a floor.
                && !level.getBlockState(p.below()).is(BlockTags.LEAVES)
                && level.noBlockCollision(entity,
                        entity.getDimensions(entity.getPose())
                                .makeBoundingBox(Vec3.atBottomCenterOf(p)).deflate(1.0E-2));
    }

    /** The nearest spot within {@code range} of {@code center} on every axis where the entity can stand. */
    @Nullable
    public static BlockPos near(final Entity entity, final BlockPos center, final int range) {
        BlockPos best = null;
        double bestDist = Double.MAX_VALUE;
        for (final BlockPos p : BlockPos.betweenClosed(
                center.offset(-range, -range, -range), center.offset(range, range, range))) {
            // The distance test runs first, so stands is called only for positions nearer than the
            // best so far; ties keep the earlier position. Range 3 means 7×7×7 = 343 positions.
            final double d = p.distSqr(center);
            if (d < bestDist && stands(entity, p)) {
                // The iterated position is a reused mutable one, so it is copied before it is
                // kept.
                best = p.immutable();
                bestDist = d;
            }
        }
        return best;
    }
}
