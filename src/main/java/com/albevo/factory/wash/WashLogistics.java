/*
 * Moves items between item handlers, always by extracting and inserting in simulation first and
 * then committing only the amount the target accepted. Three public moves (cobblestone to the
 * crusher, non-gravel off a depot, gravel to a target) share the slot-walking `move`. `loadDepot`
 * has its own loop because it only fills slot 0 of an empty depot. Every method returns the count
 * actually moved.
 */
package com.albevo.factory.wash;

import java.util.function.Predicate;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemHandlerHelper;

/**
 * The wash line's item moves between plain item handlers, with no kinetic
 * block or tick count involved.
 */
public final class WashLogistics {

    private WashLogistics() {
    }

    /**
     * Moves up to {@code amount} cobblestone into the crusher hopper.
     *
     * @return the cobblestone actually taken off the stockpile
     */
    public static int feedCrusher(IItemHandler from, IItemHandler hopper, int amount) {
        // `amount` caps the move. Fewer is moved if the stockpile holds less or the hopper fills
        // up.
        return move(from, hopper, amount, stack -> stack.is(Items.COBBLESTONE));
    }

    /**
     * Up to a batch of gravel into the depot's first slot, once the depot is empty.
     *
     * @return the gravel actually brought in
     */
    public static int loadDepot(IItemHandler buffer, IItemHandler depot, int want) {
        // A depot holding anything in any slot gets nothing, so a batch is never topped up.
        for (int i = 0; i < depot.getSlots(); i++) {
            if (!depot.getStackInSlot(i).isEmpty()) {
                return 0;
            }
        }
        int left = want;
        int brought = 0;
        // Simulate first, then move only what the depot accepts.
        for (int i = 0; i < buffer.getSlots() && left > 0; i++) {
            ItemStack stack = buffer.getStackInSlot(i);
            if (stack.is(Items.GRAVEL)) {
                // With `want` 32 and buffer slots holding 20 and 64 gravel, the first slot gives
                // 20 and the second gives 12, so 32 are brought in.
                ItemStack got = buffer.extractItem(i, left, true);
                ItemStack rest = depot.insertItem(0, got, true);
                int moved = got.getCount() - rest.getCount();
                // Once slot 0 accepts nothing, the remaining buffer slots are skipped.
                if (moved <= 0) {
                    break;
                }
                // Only the amount the simulation accepted is extracted, so nothing taken from the
                // buffer is left without a place in the depot.
                depot.insertItem(0, buffer.extractItem(i, moved, false), false);
                left -= moved;
                brought += moved;
            }
        }
        return brought;
    }

    /**
     * Moves everything that is not gravel from the depot to the rack.
     *
     * @return items moved
     */
    public static int unloadDepot(IItemHandler depot, IItemHandler rack) {
        // No count limit applies. Gravel stays on the depot, and that gravel then keeps
        // `loadDepot` from refilling it.
        return move(depot, rack, Integer.MAX_VALUE, stack -> !stack.is(Items.GRAVEL));
    }

    /**
     * Moves up to {@code amount} gravel from the buffer to the target.
     *
     * @return gravel moved
     */
    public static int shipGravel(IItemHandler buffer, IItemHandler target, int amount) {
        return move(buffer, target, amount, stack -> stack.is(Items.GRAVEL));
    }

    private static int move(IItemHandler from, IItemHandler to, int amount, Predicate<ItemStack> which) {
        int moved = 0;
        // The walk stops once `amount` is reached. With `amount` 16 and slots holding 10 and 64
        // cobblestone, it moves 10 and then 6.
        for (int i = 0; i < from.getSlots() && moved < amount; i++) {
            ItemStack stack = from.getStackInSlot(i);
            if (stack.isEmpty() || !which.test(stack)) {
                continue;
            }
            ItemStack got = from.extractItem(i, Math.min(amount - moved, stack.getCount()), true);
            // The insert may spread over any slots of the target. A slot the target rejects is
            // skipped, and the walk goes on to the next slot.
            ItemStack rest = ItemHandlerHelper.insertItem(to, got, true);
            int n = got.getCount() - rest.getCount();
            if (n > 0) {
                ItemHandlerHelper.insertItem(to, from.extractItem(i, n, false), false);
                moved += n;
            }
        }
        return moved;
    }
}
