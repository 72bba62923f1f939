package com.albevo.stable;

import java.util.function.Predicate;

import net.minecraft.world.entity.animal.Animal;

/**
 * Supplies the animals that may be picked as breeding partners.
 */
public interface IBreedingCandidates
{
    /** A predicate that marks which animals are eligible breeding partners. */
    Predicate<Animal> cc$breedingCandidates();
}
