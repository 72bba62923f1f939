/*
 * Picks one breeding action from two quota shortfalls and a donkey count. The checks run in a
 * fixed order, so a horse shortage always outranks a pack-animal shortage.
 */
package com.albevo.stable;

/**
 * Decides which animals a stable should breed, from which quotas are short and how many donkeys
 * are available for breeding.
 */
public final class BreedingChoice
{
    public enum Kind { ANY, HORSES, DONKEYS, MULE, NONE }

    private BreedingChoice() {}

    /** What to breed, given what is short of its quota and how many donkeys can breed. */
    public static Kind choose(final boolean horsesShort, final boolean packShort, final int breedableDonkeys)
    {
        if (horsesShort && packShort)
        {
            return Kind.ANY;
        }
        if (horsesShort)
        {
            return Kind.HORSES;
        }
        if (!packShort)
        {
            return Kind.NONE;
        }
        // This is reached only when pack animals alone are short: two or more donkeys give
        // DONKEYS, exactly one gives MULE, and zero or a negative count gives NONE.
        if (breedableDonkeys >= 2)
        {
            return Kind.DONKEYS;
        }
        if (breedableDonkeys == 1)
        {
            return Kind.MULE;
        }
        return Kind.NONE;
    }
}
