/*
 * Derives the riding-horse quota from the building level and decides whether another horse should
 * be bred.
 */
package com.albevo.stable;

/**
 * The riding-horse quota of a stable: a fixed number of riding horses per building level.
 */
public final class RidingHorses
{
    /** Riding horses per building level. */
    public static final int PER_LEVEL = 4;

    private RidingHorses() {}

    /** The number of riding horses the stable should hold at this level. */
    public static int quota(final int level)
    {
        return Math.max(0, level) * PER_LEVEL;
    }

    /** Whether another horse should be bred right now. */
    public static boolean breed(final boolean stablemasterBreeds, final boolean breedingOn, final int ridingHorses, final int level)
    {
        // A breeding stablemaster means yes whatever the switch or count. Otherwise breeding must
        // be on and the stable below quota, so 11 horses at level 3 (quota 12) breeds, and
        // negative levels clamp to quota 0.
        return stablemasterBreeds || (breedingOn && ridingHorses < quota(level));
    }
}
