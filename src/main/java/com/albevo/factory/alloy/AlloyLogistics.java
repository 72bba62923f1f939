/*
 * Counts and moves items between item handlers for the alloy factory. sets pairs andesite with
 * usable nuggets, loadSets moves those pairs one at a time into a basin, and unloadAlloy drains
 * andesite alloy into another handler. Moves check for room by simulated insertion first, and
 * moveOne puts back anything the target refuses.
 */
package com.albevo.factory.alloy;

import com.simibubi.create.AllItems;

import java.util.function.Predicate;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemHandlerHelper;

/** The item flows of a running alloy factory, used by {@link AlloyDriver}. */
public final class AlloyLogistics {

    /** Item tags for the nuggets the factory works with. */
    public static final TagKey<Item> IRON_NUGGETS =
            ItemTags.create(ResourceLocation.fromNamespaceAndPath("c", "nuggets/iron"));
    public static final TagKey<Item> ZINC_NUGGETS =
            ItemTags.create(ResourceLocation.fromNamespaceAndPath("c", "nuggets/zinc"));
    public static final TagKey<Item> ALLOY_NUGGETS =
            ItemTags.create(ResourceLocation.fromNamespaceAndPath("albevo", "alloy_nuggets"));

    private AlloyLogistics() {}

    /** Any nugget the furnace can alloy: iron always, zinc only while switched on. */
    public static Predicate<ItemStack> nuggets(boolean zinc) {
        // Operator precedence makes this iron || (zinc && zinc-tagged), so with zinc false only
        // iron nuggets match.
        return s -> s.is(IRON_NUGGETS) || zinc && s.is(ZINC_NUGGETS);
    }

    /** Create's andesite alloy. */
    public static boolean isAlloy(ItemStack s) {
        return s.is(AllItems.ANDESITE_ALLOY.get());
    }

    /** How many alloy sets (one andesite plus one nugget) the handler holds. */
    public static int sets(IItemHandler handler, boolean zinc) {
        // Sets are limited by the scarcer input: 5 andesite and 12 nuggets give 5.
        return Math.min(count(handler, s -> s.is(Items.ANDESITE)), count(handler, nuggets(zinc)));
    }

    /** Load up to {@code sets} sets from {@code from} into {@code basin}. */
    public static int loadSets(IItemHandler from, IItemHandler basin, int sets, boolean zinc) {
        // The cap is taken once up front from the whole source, and the loop may still end early
        // when the basin runs out of room.
        int possible = Math.min(sets, sets(from, zinc));
        int loaded = 0;
        for (int i = 0; i < possible; i++) {
            // Prefer iron nuggets while any are left.
            Predicate<ItemStack> nugget = count(from, s -> s.is(IRON_NUGGETS)) > 0
                    ? s -> s.is(IRON_NUGGETS)
                    : nuggets(zinc);
            // Each fits call tries one item from the first matching source slot against the basin;
            // when either single item would not fit, loading stops before anything of that set
            // moves.
            if (!fits(basin, from, s -> s.is(Items.ANDESITE))
                    || !fits(basin, from, nugget)) break;
            moveOne(from, basin, s -> s.is(Items.ANDESITE));
            moveOne(from, basin, nugget);
            loaded++;
        }
        return loaded;
    }

    /** Move finished alloy out of a basin: the target takes what fits, the rest stays in the basin. */
    public static int unloadAlloy(IItemHandler basin, IItemHandler to) {
        int moved = 0;
        for (int i = 0; i < basin.getSlots(); i++) {
            ItemStack s = basin.getStackInSlot(i);
            if (!isAlloy(s)) continue;
            // Both calls here are simulations: n is how many of this slot's alloy the target would
            // accept, so only that many are really extracted and inserted.
            ItemStack taken = basin.extractItem(i, s.getCount(), true);
            int n = taken.getCount() - ItemHandlerHelper.insertItem(to, taken, true).getCount();
            if (n > 0) {
                ItemHandlerHelper.insertItem(to, basin.extractItem(i, n, false), false);
                moved += n;
            }
        }
        return moved;
    }

    public static int count(IItemHandler handler, Predicate<ItemStack> which) {
        int n = 0;
        for (int i = 0; i < handler.getSlots(); i++) {
            ItemStack s = handler.getStackInSlot(i);
            if (!s.isEmpty() && which.test(s)) n += s.getCount();
        }
        return n;
    }

    /**
     * Only the first matching slot is tried, and the result is false when the source holds no
     * match.
     */
    private static boolean fits(IItemHandler to, IItemHandler from, Predicate<ItemStack> which) {
        for (int i = 0; i < from.getSlots(); i++) {
            ItemStack s = from.getStackInSlot(i);
            if (!s.isEmpty() && which.test(s)) return ItemHandlerHelper.insertItem(to, s.copyWithCount(1), true).isEmpty();
        }
        return false;
    }

    /**
     * Extracts one item from the first matching slot and inserts any part the target refuses back
     * into that same slot; nothing happens when no slot matches.
     */
    private static void moveOne(IItemHandler from, IItemHandler to, Predicate<ItemStack> which) {
        for (int i = 0; i < from.getSlots(); i++) {
            ItemStack s = from.getStackInSlot(i);
            if (!s.isEmpty() && which.test(s)) {
                ItemStack one = from.extractItem(i, 1, false);
                ItemStack rest = ItemHandlerHelper.insertItem(to, one, false);
                if (!rest.isEmpty()) from.insertItem(i, rest, false);
                return;
            }
        }
    }
}
