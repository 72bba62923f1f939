/*
 * Holds a herding job, an animal filter and breeding items fixed at construction, and
 * compatibility only tests the filter.
 */
package com.minecolonies.core.colony.buildings.modules;

import com.minecolonies.api.colony.buildings.modules.AbstractBuildingModule;
import com.minecolonies.api.colony.jobs.registry.JobEntry;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.item.ItemStack;

// Stand-in for MineColonies's AnimalHerdingModule: which animals a herder building looks after and how it breeds them.
public class AnimalHerdingModule extends AbstractBuildingModule {
    private final JobEntry jobEntry;
    private final Predicate<Animal> animalFilter;
    private final List<ItemStack> breedingItems;

    public AnimalHerdingModule(final JobEntry jobEntry, final Predicate<Animal> animalFilter, final List<ItemStack> breedingItems) {
        this.jobEntry = jobEntry;
        this.animalFilter = animalFilter;
        this.breedingItems = breedingItems;
    }

    public JobEntry getHerdingJob() {
        return jobEntry;
    }

    /** Whether this building herds the animal. */
    public boolean isCompatible(final Animal animal) {
        return animalFilter.test(animal);
    }

    public List<ItemStack> getBreedingItems() {
        return breedingItems;
    }
}
