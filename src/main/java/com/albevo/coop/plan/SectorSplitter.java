/*
 * Divides a site's footprint into strips along its longer side, so each helper can claim a strip
 * of its own. split fixes the layout, sectorOf maps a local coordinate to a strip, centre gives a
 * strip's midpoint, and nextFor chooses the free strip farthest from the main.
 */
package com.albevo.coop.plan;

import java.util.Comparator;
import java.util.Optional;
import java.util.Set;
import java.util.stream.IntStream;

/**
 * Splits a horizontal plan rectangle into sectors, giving helpers a section each instead of one
 * area. Helpers take the unclaimed sector farthest from the main.
 *
 * <p>Slices along the LONGER horizontal dimension into equal-width sectors, clamped to
 * {@value #MIN_SECTORS}–{@value #MAX_SECTORS}.
 */
public final class SectorSplitter {
    /** Fewest sectors a site is split into. */
    public static final int MIN_SECTORS = 2;
    /** Most sectors a site is split into. */
    public static final int MAX_SECTORS = 6;
    /** Target width of one sector, in blocks, before clamping. */
    public static final int SECTOR_WIDTH = 8;

    private SectorSplitter() {}

    /** A computed split: which axis is sliced and how many equal sectors it's divided into. */
    public record Layout(boolean alongZ, int length, int count) {
        /** Sector index for (x, z), 0..count-1, clamped to bounds. */
        public int sectorOf(int x, int z) {
            int c = alongZ ? z : x;
            c = Math.max(0, Math.min(length - 1, c));
            // Coordinates are local to the rectangle and clamped into it, and the long multiply
            // prevents overflow. For example, with length 20 and count 2, x 9 gives 18/20=0 and x
            // 10 gives 1.
            return Math.min(count - 1, (int) ((long) c * count / Math.max(1, length)));
        }

        /** The sector's centre coordinate along its axis. */
        public double centre(int sector) {
            // Strips may have fractional width. The result is the mean block coordinate of the
            // strip: with length 20 and count 2, sector 1 covers 10 to 19 and its centre is
            // 10+5-0.5=14.5.
            return (length / (double) count) * sector + (length / (double) count) / 2.0 - 0.5;
        }
    }

    /** Build a split for a {@code sizeX × sizeZ} rectangle (horizontal extents). */
    public static Layout split(int sizeX, int sizeZ) {
        // Equal sides are sliced along X. For example, 10 by 30 is sliced along Z with length 30
        // and 30/8=3 sectors, while 4 by 4 gives 0, which is raised to 2.
        boolean alongZ = sizeZ > sizeX;
        int length = Math.max(1, alongZ ? sizeZ : sizeX);
        int count = Math.max(MIN_SECTORS, Math.min(MAX_SECTORS, length / SECTOR_WIDTH));
        return new Layout(alongZ, length, count);
    }

    /**
     * The helper's sector claim: the one whose centre is FARTHEST from the main's coordinate among
     * the unclaimed AND unfinished ones, or empty when none is left.
     */
    public static Optional<Integer> nextFor(Layout layout, Set<Integer> taken, Set<Integer> finished, int mainCoord) {
        // mainCoord must be on the layout's axis, in the same local coordinates as centre. When
        // two sectors are equally far, max keeps the lower index.
        return IntStream.range(0, layout.count())
                .boxed()
                .filter(s -> !taken.contains(s) && !finished.contains(s))
                .max(Comparator.comparingDouble(s -> Math.abs(layout.centre(s) - mainCoord)));
    }
}
