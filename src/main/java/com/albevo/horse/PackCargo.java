/*
 * Moves items between a carrier's bag and a pack animal's chest, both seen as item handlers. chest
 * exposes the horse's container without the saddle slot, rebuilding it first if it has only one
 * slot. shed and refill push the bag toward SETTLE free slots from opposite sides, and unload
 * empties matching items into any handler. Each transfer inserts a copy, then takes from the
 * source only what was accepted.
 */
package com.albevo.horse;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.animal.horse.AbstractChestedHorse;
import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.neoforged.neoforge.items.IItemHandler;

import org.jetbrains.annotations.Nullable;

/**
 * What a pack animal's chest holds and how items move between it and a carrier's bag.
 */
public final class PackCargo {

    public static final int SHED_BELOW = 4;

    public static final int REFILL_FROM = 8;

    /** Free bag slots that shedding aims for and refilling keeps. */
    public static final int SETTLE = 6;

    private PackCargo() {
    }

    /**
     * Gives the horse a chest and rebuilds its inventory to match.
     */
    public static void fitChest(AbstractChestedHorse horse) {
        // The chest flag is set before the accessor rebuilds the inventory, so the rebuilt
        // inventory is sized with the chest.
        horse.setChest(true);
        ((com.albevo.mixin.AbstractHorseAccessor) horse).cc$createInventory();
    }

    /**
     * The chest as slots, with the saddle out of it. Slot 0 is the saddle and is not cargo.
     */
    @Nullable
    public static IItemHandler chest(AbstractHorse horse) {
        if (!(horse instanceof AbstractChestedHorse c) || !c.hasChest()) {
            return null;
        }
        // An inventory built before the chest was fitted has only the saddle slot; rebuild it.
        SimpleContainer inv = ((com.albevo.mixin.AbstractHorseAccessor) horse).cc$inventory();
        // A container of one slot or fewer holds only the saddle, so it is rebuilt and read again
        // through the accessor.
        if (inv.getContainerSize() <= 1) {
            ((com.albevo.mixin.AbstractHorseAccessor) horse).cc$createInventory();
            inv = ((com.albevo.mixin.AbstractHorseAccessor) horse).cc$inventory();
        }
        // The range 1 to size (upper bound exclusive) hides slot 0. Example: a 16-slot container
        // gives a 15-slot handler. If a rebuild still leaves one slot, the result is null.
        return inv.getContainerSize() > 1
                ? new net.neoforged.neoforge.items.wrapper.RangedWrapper(
                new net.neoforged.neoforge.items.wrapper.InvWrapper(inv), 1, inv.getContainerSize())
                : null;
    }

    /** Gear the carrier keeps for himself: damageable items, food and leads. */
    public static boolean own(net.minecraft.world.item.ItemStack s) {
        // Any one of the three makes an item the carrier's own, and shed never moves such items.
        return s.isDamageableItem() || s.has(net.minecraft.core.component.DataComponents.FOOD)
                || s.is(net.minecraft.world.item.Items.LEAD);
    }

    /** Empty slots in a bag. */
    public static int freeSlots(IItemHandler inv) {
        int free = 0;
        for (int i = 0; i < inv.getSlots(); i++) {
            // Only fully empty slots count. A partly filled stack is not free.
            if (inv.getStackInSlot(i).isEmpty()) {
                free++;
            }
        }
        return free;
    }

    /**
     * Moves items from the bag into the chest, last slot first, until the bag has {@link #SETTLE}
     * free slots. The carrier's own gear stays.
     *
     * @param keepInBag items that stay in the bag
     */
    public static boolean shed(IItemHandler bag, IItemHandler chest, java.util.function.Predicate<net.minecraft.world.item.ItemStack> keepInBag) {
        boolean moved = false;
        // The loop walks from the last slot down and stops once six slots are free. Example: a
        // 27-slot bag with 3 free moves stacks from slot 26 downward until 6 are free or slot 0 is
        // passed.
        for (int i = bag.getSlots() - 1; i >= 0 && freeSlots(bag) < SETTLE; i--) {
            net.minecraft.world.item.ItemStack s = bag.getStackInSlot(i);
            if (s.isEmpty() || own(s) || keepInBag.test(s)) {
                continue;
            }
            // A copy goes in, so the bag's slot changes only through the extract below.
            net.minecraft.world.item.ItemStack rest = net.neoforged.neoforge.items.ItemHandlerHelper.insertItemStacked(chest, s.copy(), false);
            int n = s.getCount() - rest.getCount();
            if (n > 0) {
                // Only the accepted count n is taken, so a full chest leaves the remainder in the
                // bag.
                bag.extractItem(i, n, false);
                moved = true;
            }
        }
        return moved;
    }

    /**
     * Moves wanted items from the chest into the bag while it has more than {@link #SETTLE} free
     * slots.
     */
    public static boolean refill(IItemHandler chest, IItemHandler bag, java.util.function.Predicate<net.minecraft.world.item.ItemStack> wanted) {
        boolean moved = false;
        // The condition is strictly greater than six, so refilling stops as soon as the bag is
        // down to six free slots. A full bag is never touched.
        for (int i = 0; i < chest.getSlots() && freeSlots(bag) > SETTLE; i++) {
            net.minecraft.world.item.ItemStack s = chest.getStackInSlot(i);
            if (s.isEmpty() || !wanted.test(s)) {
                continue;
            }
            net.minecraft.world.item.ItemStack rest = net.neoforged.neoforge.items.ItemHandlerHelper.insertItemStacked(bag, s.copy(), false);
            int n = s.getCount() - rest.getCount();
            if (n > 0) {
                // Only what the bag accepted leaves the chest. The return value says whether
                // anything moved at all.
                chest.extractItem(i, n, false);
                moved = true;
            }
        }
        return moved;
    }

    /** Moves matching items out of the chest; returns how many items moved. */
    public static int unload(IItemHandler chest, IItemHandler to, java.util.function.Predicate<net.minecraft.world.item.ItemStack> unload) {
        int moved = 0;
        for (int i = 0; i < chest.getSlots(); i++) {
            net.minecraft.world.item.ItemStack s = chest.getStackInSlot(i);
            if (s.isEmpty() || !unload.test(s)) {
                continue;
            }
            net.minecraft.world.item.ItemStack rest = net.neoforged.neoforge.items.ItemHandlerHelper.insertItemStacked(to, s.copy(), false);
            int n = s.getCount() - rest.getCount();
            if (n > 0) {
                chest.extractItem(i, n, false);
                // Counts items rather than stacks, and partly accepted stacks add only their
                // accepted part.
                moved += n;
            }
        }
        return moved;
    }
}
