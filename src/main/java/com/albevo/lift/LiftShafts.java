/*
 * Registry of the lift shaft volumes per dimension, keyed by the elevator building that owns
 * each shaft. BuildingElevator updates its shaft from every reading and removes it once no
 * floors are found; path searches and pack animals ask whether a block lies inside any shaft.
 * Path searches run off the main thread, so the map is concurrent and each volume immutable.
 */
package com.albevo.lift;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/** Shaft volumes that paths must not enter. */
public final class LiftShafts {

    /** One shaft: its dimension and inclusive block bounds. */
    private record Shaft(ResourceKey<Level> dimension, int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
        boolean contains(final ResourceKey<Level> dim, final int x, final int y, final int z) {
            return dimension.equals(dim) && x >= minX && x <= maxX && y >= minY && y <= maxY && z >= minZ && z <= maxZ;
        }
    }

    private static final Map<BlockPos, Shaft> SHAFTS = new ConcurrentHashMap<>();

    private LiftShafts() {}

    /** Sets the shaft of the elevator at {@code building}; the two corners may come in any order. */
    public static void update(final BlockPos building, final ResourceKey<Level> dimension, final BlockPos a, final BlockPos b) {
        SHAFTS.put(building.immutable(), new Shaft(dimension,
                Math.min(a.getX(), b.getX()), Math.min(a.getY(), b.getY()), Math.min(a.getZ(), b.getZ()),
                Math.max(a.getX(), b.getX()), Math.max(a.getY(), b.getY()), Math.max(a.getZ(), b.getZ())));
    }

    public static void remove(final BlockPos building) {
        SHAFTS.remove(building);
    }

    /** Forgets every shaft, when the server stops. */
    public static void clear() {
        SHAFTS.clear();
    }

    public static boolean inside(final ResourceKey<Level> dimension, final int x, final int y, final int z) {
        for (final Shaft shaft : SHAFTS.values()) {
            if (shaft.contains(dimension, x, y, z)) return true;
        }
        return false;
    }
}
