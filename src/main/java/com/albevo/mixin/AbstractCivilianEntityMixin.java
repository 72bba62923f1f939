/*
 * Intercepts the start of a civilian's riding. When the target is a horse that the horse travel
 * code lets this civilian mount, or a boat that the boat travel code lets it board, the ordinary
 * entity riding path runs and its result becomes the answer.
 */
package com.albevo.mixin;

import com.albevo.boat.BoatTravel;
import com.albevo.horse.HorseTravel;
import com.minecolonies.api.entity.citizen.AbstractCivilianEntity;
import com.minecolonies.api.entity.other.AbstractFastMinecoloniesEntity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Lets civilians mount horses and board boats that the horse and boat travel
 * code has cleared them for, using the plain entity riding logic.
 */
@Mixin(value = AbstractCivilianEntity.class, remap = false)
public abstract class AbstractCivilianEntityMixin extends AbstractFastMinecoloniesEntity {

    protected AbstractCivilianEntityMixin(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
    }

    @Inject(method = "startRiding(Lnet/minecraft/world/entity/Entity;Z)Z", at = @At("HEAD"), cancellable = true)
    private void cc$rideColonyHorse(Entity entity, boolean force, CallbackInfoReturnable<Boolean> cir) {
        // Both checks key on this civilian's UUID and the target entity. Any other vehicle, or one
        // that is refused, falls through to the civilian's own startRiding unchanged.
        if ((entity instanceof AbstractHorse && HorseTravel.mayMount(this.getUUID(), entity))
                || (entity instanceof Boat && BoatTravel.mayBoard(this.getUUID(), entity))) {
            // The super call reaches the parent class's riding logic and skips the rest of the
            // civilian override. Setting the return value cancels that override.
            cir.setReturnValue(super.startRiding(entity, force));
        }
    }
}
