/*
 * Sorts the items of the rack a player has open. It takes the menu's item-handler slots that don't
 * belong to the player's inventory and passes them to RackSort.rearrange, with Quark's merge
 * followed by its sort as the step. It then broadcasts the changed slots.
 */
package com.albevo.compat;

import com.minecolonies.api.inventory.container.ContainerRack;

import java.util.List;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.Slot;
import net.neoforged.neoforge.items.SlotItemHandler;

import org.violetmoon.quark.base.handler.SortingHandler;

/**
 * Sorts the items of an open rack using Quark's merge-and-sort.
 */
public final class QuarkRackSort {

    private QuarkRackSort() {
    }

    /**
     * Sorts the rack in {@code player}'s open container. Returns {@code true} when the open menu
     * was a rack with item slots of its own.
     */
    public static boolean sort(Player player) {
        if (!(player.containerMenu instanceof ContainerRack menu)) {
            return false;
        }
        // Only SlotItemHandler slots whose container isn't the player's inventory are kept, so the
        // player's own slots in the same menu are never moved.
        List<Slot> rack = menu.slots.stream()
                .filter(s -> s instanceof SlotItemHandler && s.container != player.getInventory())
                .toList();

        if (rack.isEmpty()) {
            return false;
        }

        RackSort.rearrange(rack, stacks -> {
            SortingHandler.mergeStacks(stacks);
            SortingHandler.sortStackList(stacks);
        });
        // This runs whether or not rearrange wrote anything, since its result isn't checked.
        menu.broadcastChanges();

        return true;
    }
}
