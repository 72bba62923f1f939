/*
 * Judges a builder's carried items. keeps builds a predicate that spares damageable items, food
 * and anything matching a needed stack, and hasJunk reports whether any slot fails it. The needed
 * list comes from the builder's resource module, either for the current bucket or for the current
 * bucket merged with the next one through BucketMerge.
 */
package com.albevo.ai;

import com.albevo.coop.BucketMerge;
import com.minecolonies.core.colony.buildings.AbstractBuildingStructureBuilder;
import com.minecolonies.core.colony.buildings.modules.BuildingResourcesModule;
import com.minecolonies.core.colony.buildings.utils.BuilderBucket;
import com.minecolonies.core.colony.buildings.utils.BuildingBuilderResource;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandler;

/**
 * The item judgement for a builder's inventory: whatever is carried but
 * neither needed by the build nor a tool or food counts as junk.
 */
public final class BuilderJunk {

    private BuilderJunk() {
    }

    /** Food and tools are equipment, not leftovers - never junk. */
    public static Predicate<ItemStack> keeps(final List<ItemStack> needed) {
        // Needed stacks match by item alone through ItemStack.isSameItem, so count and components
        // do not matter; the whole list is scanned for each tested stack.
        return s -> s.isDamageableItem()
                || s.has(DataComponents.FOOD)
                || needed.stream().anyMatch(n -> ItemStack.isSameItem(n, s));
    }

    public static boolean hasJunk(final IItemHandler inv, final Predicate<ItemStack> keep) {
        for (int i = 0; i < inv.getSlots(); i++) {
            final ItemStack s = inv.getStackInSlot(i);
            // Stops at the first non-empty stack the predicate rejects; an empty inventory has no
            // junk.
            if (!s.isEmpty() && !keep.test(s)) {
                return true;
            }
        }
        return false;
    }

    /** Keeps only tools and food. */
    public static Predicate<ItemStack> keepsToolsAndFood() {
        // With no needed items, only damageable items and food pass.
        return keeps(List.of());
    }

    /** The items of the current bucket merged with the next one. */
    public static List<ItemStack> bucketItems(final AbstractBuildingStructureBuilder building) {
        return itemsOf(building, BucketMerge.withNext(building.getRequiredResources(),
                building.getNextBucket()));
    }

    /** The items of the current bucket alone. */
    public static List<ItemStack> currentItems(final AbstractBuildingStructureBuilder building) {
        return itemsOf(building, building.getRequiredResources());
    }

    private static List<ItemStack> itemsOf(final AbstractBuildingStructureBuilder building,
                                           final BuilderBucket bucket) {
        final List<ItemStack> out = new ArrayList<>();
        final BuildingResourcesModule module =
                building.getFirstModuleOccurance(BuildingResourcesModule.class);
        // Without a resources module or a bucket, the result is empty.
        if (module == null || bucket == null) {
            return out;
        }
        for (final String key : bucket.getResourceMap().keySet()) {
            final BuildingBuilderResource res = module.getResourceFromIdentifier(key);
            // Bucket keys the module cannot resolve are skipped, so the list can be shorter than
            // the bucket.
            if (res != null) {
                out.add(res.getItemStack());
            }
        }
        return out;
    }
}
