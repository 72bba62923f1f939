/*
 * Widens two MineColonies Builder distance checks at RETURN. When the normal answer refuses a work
 * order on distance, a builder hut with a pack animal inside the configured pack range is allowed
 * instead. Both hooks compare squared block distances against the squared range, and they call
 * PackAnimals.builderHasPack last, after the cheaper checks.
 */
package com.albevo.mixin;

import com.albevo.Config;
import com.albevo.horse.PackAnimals;
import com.albevo.horse.PackRange;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.buildings.IBuilding;
import com.minecolonies.core.colony.buildings.workerbuildings.BuildingBuilder;
import com.minecolonies.core.colony.workorders.WorkOrderBuilding;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Extends the Builder's reach for builders with a pack animal, up to the configured
 * pack builder range.
 *
 * <p>Each check is only overridden when its normal decision refused:</p>
 * <ul>
 *   <li>{@code canBuild}: a pack builder within range is approved.</li>
 *   <li>{@code tooFarFromAnyBuilder}: a work order within range of an occupied pack builder
 *       is not too far.</li>
 * </ul>
 */
@Mixin(value = WorkOrderBuilding.class, remap = false)
public abstract class WorkOrderBuildingMixin {

    /** Approve builds asked to pack builders beyond the normal leash. */
    @Inject(method = "canBuild", at = @At("RETURN"), cancellable = true)
    private void cc$packBuilderReachesFarther(IBuilding building, CallbackInfoReturnable<Boolean> cir) {
        // An approval already given, or a non-builder hut, is left exactly as MineColonies
        // decided.
        if (cir.getReturnValueZ() || !(building instanceof BuildingBuilder)) return;

        WorkOrderBuilding self = (WorkOrderBuilding) (Object) this;
        // Everything but the distance must already allow this build.
        if (!self.canBuildIgnoringDistance(building, building.getPosition(), building.getBuildingLevel())) return;

        // Only within the pack builder range.
        double packRange = PackRange.builderRange(true, Config.PACK_BUILDER_RANGE.get());
        // Squared distances avoid a square root; with a range of 100, a hut 90 blocks away gives
        // 8100, which is under 10000, so it passes.
        if (building.getPosition().distSqr(self.getLocation()) > packRange * packRange) return;

        if (PackAnimals.builderHasPack(building)) {
            cir.setReturnValue(true);
        }
    }

    /** Don't hold a work order in the "too far" state when a pack builder could reach it. */
    @Inject(method = "tooFarFromAnyBuilder", at = @At("RETURN"), cancellable = true)
    private void cc$notTooFarForPackBuilders(IColony colony, int level, CallbackInfoReturnable<Boolean> cir) {
        // Only a true result is reconsidered, so this hook can turn too far into reachable but
        // never the reverse.
        if (!cir.getReturnValueZ()) return;

        WorkOrderBuilding self = (WorkOrderBuilding) (Object) this;
        // No builder was found in normal range; an occupied pack builder in range is enough.
        double packRange = PackRange.builderRange(true, Config.PACK_BUILDER_RANGE.get());
        // Every building in the colony is scanned; the first occupied builder hut in range with a
        // pack animal settles the answer, and the loop returns at once.
        for (IBuilding b : colony.getServerBuildingManager().getBuildings().values()) {
            if (b instanceof BuildingBuilder
                    && !b.getAllAssignedCitizen().isEmpty()
                    && b.getPosition().distSqr(self.getLocation()) <= packRange * packRange
                    && PackAnimals.builderHasPack(b)) {
                cir.setReturnValue(false);
                return;
            }
        }
    }
}
