/*
 * Translates the andesite layout's basin, press, rack and controller cells, and its bounding box,
 * into world positions for a placed hut. of builds the layout for the level and finds its hut
 * cell. A Mapper then converts each cell by subtracting the hut cell, applying the RotationMirror
 * and adding the hut's world position.
 */
package com.albevo.factory.andesite;

import com.albevo.factory.andesite.layout.AndesiteCell;
import com.albevo.factory.andesite.layout.AndesiteLayout;
import com.albevo.factory.andesite.layout.AndesitePart;
import com.ldtteam.structurize.api.RotationMirror;

import net.minecraft.core.BlockPos;

/**
 * The andesite layout's action cells mapped onto the live world, resolved from the hut's position
 * and {@link RotationMirror}.
 *
 * <p>The mapping is anchored on the hut: the hut sits at its authored cell, so
 * {@code world = hut + R·(cell - authoredHut)}.
 */
public record AndesitePositions(BlockPos basin, BlockPos press, BlockPos rack, BlockPos controller,
                                BlockPos min, BlockPos max) {

    /**
     * Build the map for the hut at {@code hutWorld}, oriented by {@code rotationMirror}.
     *
     * @param level          building level
     * @param hutWorld       the hut block's world position
     * @param rotationMirror the hut's {@code RotationMirror}
     */
    public static AndesitePositions of(final int level, final BlockPos hutWorld,
                                       final RotationMirror rotationMirror) {
        final AndesiteLayout layout = AndesiteLayout.of(level);
        final AndesiteCell hut = layout.cells(AndesitePart.HUT).get(0);
        final AndesitePositions.Mapper map = new AndesitePositions.Mapper(hut, hutWorld, rotationMirror);
        // Only two opposite corners are mapped, and after rotation or mirroring either one may
        // hold the larger coordinate on any axis, so min and max are taken per axis below. For
        // example, a half turn maps (-3,0,-2) and (4,5,2), relative to the hut, to (3,0,2) and
        // (-4,5,-2).
        final BlockPos a = map.of(layout.minX(), layout.minY(), layout.minZ());
        final BlockPos b = map.of(layout.maxX(), layout.maxY(), layout.maxZ());
        return new AndesitePositions(
            map.of(layout, AndesitePart.BASIN),
            map.of(layout, AndesitePart.PRESS),
            map.of(layout, AndesitePart.RACK),
            map.of(layout, AndesitePart.CONTROLLER),
            new BlockPos(Math.min(a.getX(), b.getX()), Math.min(a.getY(), b.getY()), Math.min(a.getZ(), b.getZ())),
            new BlockPos(Math.max(a.getX(), b.getX()), Math.max(a.getY(), b.getY()), Math.max(a.getZ(), b.getZ())));
    }

    /** Maps layout cells to world positions with one rotation/anchor. */
    private record Mapper(AndesiteCell hut, BlockPos hutWorld, RotationMirror rotationMirror) {

        BlockPos of(final AndesiteLayout layout, final AndesitePart part) {
            // Takes the first cell of the part; a part with no cell throws
            // IndexOutOfBoundsException.
            final AndesiteCell c = layout.cells(part).get(0);
            return of(c.x(), c.y(), c.z());
        }

        BlockPos of(final int x, final int y, final int z) {
            // The hut cell maps to hutWorld exactly, because its offset is zero before rotation.
            return hutWorld.offset(
                rotationMirror.applyToPos(new BlockPos(x - hut.x(), y - hut.y(), z - hut.z())));
        }
    }
}
