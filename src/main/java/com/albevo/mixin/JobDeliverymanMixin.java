/*
 * Changes two courier job results after the original methods return. getRequestPriority is
 * rescored through CourierPriority for deliveries with a loaded target, telling it whether the
 * target is a builder's hut and whether that hut has a work order. getMaxParallelDeliveries rises
 * by two while PackTravel finds an animal following the courier.
 */
package com.albevo.mixin;

import com.albevo.Config;
import com.albevo.courier.CourierPriority;
import com.albevo.horse.PackTravel;
import com.minecolonies.api.colony.ICitizenData;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.buildings.IBuilding;
import com.minecolonies.api.colony.requestsystem.request.IRequest;
import com.minecolonies.api.colony.requestsystem.requestable.deliveryman.Delivery;
import com.minecolonies.api.colony.requestsystem.token.IToken;
import com.minecolonies.api.util.WorldUtil;
import com.minecolonies.core.colony.buildings.workerbuildings.BuildingBuilder;
import com.minecolonies.core.colony.jobs.JobDeliveryman;
import com.minecolonies.core.entity.citizen.EntityCitizen;

import java.util.List;

import net.minecraft.core.BlockPos;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Couriers rank deliveries to builders' huts by CourierPriority, and take more deliveries at
 * once while a pack animal follows them.
 */
@Mixin(value = JobDeliveryman.class, remap = false)
public abstract class JobDeliverymanMixin {

    /**
     * Rescores a delivery whose target is a loaded builder's hut, when enabled in the config.
     */
    @Inject(method = "getRequestPriority", at = @At("RETURN"), cancellable = true)
    private void cc$constructionFirst(IToken<?> courier, IRequest<?> delivery,
                                      List<IToken<?>> assigned,
                                      CallbackInfoReturnable<Integer> cir) {
        // With the setting off, or with a request that is not a Delivery, the original priority is
        // kept.
        if (!Config.AI_COURIER_CONSTRUCTION_FIRST.get()
                || !(delivery.getRequest() instanceof Delivery d)) {
            return;
        }
        // The double cast is the usual way for mixin code to call the target class's own methods.
        final IColony colony = ((JobDeliveryman) (Object) this).getColony();
        final BlockPos target = d.getTarget().getInDimensionLocation();

        // A missing colony or an unloaded target keeps the original priority, so no building is
        // looked up in an unloaded chunk.
        if (colony == null || !WorldUtil.isBlockLoaded(colony.getWorld(), target)) {
            return;
        }
        final IBuilding building = colony.getServerBuildingManager().getBuilding(target);
        // A missing building fails the instanceof test, so construction is false and the
        // work-order flag is never read.
        final boolean construction = building instanceof BuildingBuilder;

        cir.setReturnValue(CourierPriority.score(cir.getReturnValue(), construction,
                construction && ((BuildingBuilder) building).hasWorkOrder()));
    }

    /**
     * A courier followed by a pack animal takes two more deliveries at once.
     */
    @Inject(method = "getMaxParallelDeliveries", at = @At("RETURN"), cancellable = true)
    private void cc$packAnimalCarriesMore(CallbackInfoReturnable<Integer> cir) {
        final ICitizenData citizen = ((JobDeliveryman) (Object) this).getCitizen();
        if (citizen != null
                && citizen.getEntity().orElse(null) instanceof EntityCitizen courier
                && PackTravel.follower(courier) != null) {
            // Adds two to whatever the original returns, for example 3 becomes 5; a citizen with
            // no entity or no follower keeps the original value.
            cir.setReturnValue(cir.getReturnValue() + 2);
        }
    }
}
