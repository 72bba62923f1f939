/*
 * Joins the industrial complex's workshop and crushing sections to the colony's crafting workers:
 * each craft asks IndustryBuffs for its hit count, so a worker whose building is entitled to a
 * running section crafts faster, and each finished craft puts IndustryBuffs' refund of the
 * recipe's largest ingredient into the worker's inventory.
 */
package com.albevo.mixin;

import com.albevo.industry.IndustryBuffs;
import com.minecolonies.api.crafting.IRecipeStorage;
import com.minecolonies.core.colony.buildings.AbstractBuilding;
import com.minecolonies.core.colony.jobs.AbstractJob;
import com.minecolonies.core.entity.ai.workers.AbstractEntityAIInteract;
import com.minecolonies.core.entity.ai.workers.crafting.AbstractEntityAICrafting;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.ItemHandlerHelper;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Crafting speed-up and refund from the industrial complex. */
@Mixin(value = AbstractEntityAICrafting.class, remap = false)
public abstract class AbstractEntityAICraftingMixin<J extends AbstractJob<?, J>, B extends AbstractBuilding>
        extends AbstractEntityAIInteract<J, B> {

    @Shadow
    protected IRecipeStorage currentRecipeStorage;

    protected AbstractEntityAICraftingMixin(final J job) {
        super(job);
    }

    @Inject(method = "getRequiredProgressForMakingRawMaterial", at = @At("RETURN"), cancellable = true)
    private void cc$industrySpeed(final CallbackInfoReturnable<Integer> cir) {
        cir.setReturnValue(IndustryBuffs.craftingProgress(building, cir.getReturnValueI()));
    }

    @Inject(method = "completeCraft", at = @At("HEAD"))
    private void cc$industryRefund(final CallbackInfo ci) {
        final ItemStack refund = IndustryBuffs.refund(building, currentRecipeStorage);
        if (!refund.isEmpty() && worker != null) {
            ItemHandlerHelper.insertItem(worker.getInventoryCitizen(), refund, false);
        }
    }
}
