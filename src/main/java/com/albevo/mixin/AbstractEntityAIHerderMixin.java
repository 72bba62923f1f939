/*
 * Joins the stablemaster's breeding choice to the herder's breeding: when the herder looks for
 * animals to pair, a worker AI that supplies breeding candidates (the stablemaster, through
 * EntityAIWorkStablemasterMixin) narrows the search to the partners it chose.
 */
package com.albevo.mixin;

import com.albevo.stable.IBreedingCandidates;
import com.minecolonies.core.entity.ai.workers.production.herders.AbstractEntityAIHerder;

import java.util.function.Predicate;

import net.minecraft.world.entity.animal.Animal;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

/** Breeding partners filtered by the worker's own choice. */
@Mixin(value = AbstractEntityAIHerder.class, remap = false)
public abstract class AbstractEntityAIHerderMixin {

    @ModifyArg(method = "breedAnimals", at = @At(value = "INVOKE",
            target = "Lcom/minecolonies/core/entity/ai/workers/production/herders/AbstractEntityAIHerder;searchForAnimals(Ljava/util/function/Predicate;)Ljava/util/List;"))
    private Predicate<Animal> cc$chosenPartners(final Predicate<Animal> filter) {
        return (Object) this instanceof IBreedingCandidates candidates
                ? filter.and(candidates.cc$breedingCandidates()) : filter;
    }
}
