/*
 * After the herding module decides whether an animal fits, widens the answer for the stable's
 * module so that pack animals count as compatible too.
 */
package com.albevo.mixin;

import com.albevo.horse.PackAnimals;
import com.minecolonies.core.colony.buildings.modules.AnimalHerdingModule;
import com.minecolonies.core.colony.buildings.workerbuildings.BuildingStable;

import net.minecraft.world.entity.animal.Animal;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Lets the stable's herding module also accept pack animals.
 */
@Mixin(value = AnimalHerdingModule.class, remap = false)
public abstract class AnimalHerdingModuleMixin {

    @Inject(method = "isCompatible", at = @At("RETURN"), cancellable = true)
    private void cc$stableHerdsPackAnimals(Animal animal, CallbackInfoReturnable<Boolean> cir) {
        // Runs at RETURN and only turns false into true. A module that already accepts the animal,
        // and any herding module other than the stable's, keeps its own result.
        if (!cir.getReturnValueZ() && (Object) this instanceof BuildingStable.HerdingModule
                && PackAnimals.isPack(animal)) {
            cir.setReturnValue(true);
        }
    }
}
