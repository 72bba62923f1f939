/*
 * Adds a citizen's pack chest, found through PackTravel, to the builder resource counts. One
 * redirect widens the item count used when a bucket is checked or requested. One injection, after
 * the available-resource update, adds chest counts to each needed resource. Both use the helper
 * that turns a worker's data into its chest, or into null when there is none.
 */
package com.albevo.mixin;

import com.albevo.horse.PackTravel;
import com.minecolonies.api.colony.ICitizenData;
import com.minecolonies.api.colony.buildings.modules.AbstractBuildingModule;
import com.minecolonies.api.util.InventoryUtils;
import com.minecolonies.api.util.ItemStackUtils;
import com.minecolonies.core.colony.buildings.modules.BuildingResourcesModule;
import com.minecolonies.core.colony.buildings.utils.BuilderBucket;
import com.minecolonies.core.colony.buildings.utils.BuildingBuilderResource;
import com.minecolonies.core.entity.citizen.EntityCitizen;

import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandler;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Counts the contents of the worker's pack chest as available builder
 * resources, both for bucket requests and for the displayed resource list.
 */
@Mixin(value = BuildingResourcesModule.class, remap = false)
public abstract class BuildingResourcesModuleMixin {

    /**
     * Holds the needed resources keyed by string. It is shadowed so chest counts can be added
     * after the module has filled in its own numbers.
     */
    @Shadow
    private Map<String, BuildingBuilderResource> neededResources;

    /**
     * Returns null when the worker is null, has no live entity, is not an EntityCitizen, or
     * PackTravel finds no chest for it.
     */
    @Unique
    private static IItemHandler cc$chest(ICitizenData worker) {
        return worker != null && worker.getEntity()
                .orElse(null) instanceof EntityCitizen citizen
                ? PackTravel.chestOf(citizen)
                : null;
    }

    /** Counts the pack chest together with the inventory. */
    @Redirect(method = "checkOrRequestBucket", at = @At(value = "INVOKE", target = "Lcom/minecolonies/api/util/InventoryUtils;getItemCountInItemHandler(Lnet/neoforged/neoforge/items/IItemHandler;Ljava/util/function/Predicate;)I"))
    private int cc$countChest(IItemHandler bag, Predicate<ItemStack> which, BuilderBucket bucket, ICitizenData worker) {
        // The parameters after the original call's arguments are the enclosing method's arguments.
        // Mixin passes them to the redirect, so the worker is known here.
        IItemHandler chest = cc$chest(worker);
        // Example: 5 matching items in the inventory and 3 in the chest give 8. With no chest, the
        // count is the inventory's alone.
        return InventoryUtils.getItemCountInItemHandler(bag, which)
                + (chest == null ? 0 : InventoryUtils.getItemCountInItemHandler(chest, which));
    }

    /** Adds the pack chest's contents of the first assigned worker to the available counts. */
    @Inject(method = "updateAvailableResources", at = @At("RETURN"))
    private void cc$showChest(CallbackInfo ci) {
        // Only the first citizen from the set's iterator is used. With several workers, which one
        // comes first depends on the set's order.
        Set<ICitizenData> workers = ((AbstractBuildingModule) (Object) this).getBuilding().getAllAssignedCitizen();
        IItemHandler chest = workers.isEmpty() ? null : cc$chest(workers.iterator().next());
        // With no workers or no chest, the counts stay as the module computed them.
        if (chest == null) {
            return;
        }
        for (BuildingBuilderResource res : this.neededResources.values()) {
            // Matching ignores stack size and the count is a total, so two chest stacks of 64 of a
            // needed item add 128 to its available amount.
            res.addAvailable(InventoryUtils.getItemCountInItemHandler(chest,
                    stack -> ItemStackUtils.compareItemStacksIgnoreStackSize(stack, res.getItemStack(), true, true)));
        }
    }
}
