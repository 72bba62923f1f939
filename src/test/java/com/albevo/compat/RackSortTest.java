/*
 * Job 37: rack sorting with Quark's button. The joining mixin (SortingHandlerMixin) sends a
 * sort asked for while a rack is open to QuarkRackSort, which merges and sorts the rack's own slots
 * through RackSort without losing an item and leaves the player's slots alone. Then RackSort's two
 * refusals (a lossy step, more stacks than slots) and QuarkRackSort's refusal of a menu that isn't a rack.
 */
package com.albevo.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.albevo.TestHost;
import com.albevo.mixin.quark.SortingHandlerMixin;
import com.minecolonies.api.inventory.container.ContainerRack;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.items.SlotItemHandler;

import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

class RackSortTest {

    /** The menu the game opens on a rack: the rack's slots, then the player's own. */
    private static final class OpenRack extends ContainerRack {
        OpenRack(final ItemStackHandler rack, final Player player) {
            super(1);
            for (int i = 0; i < rack.getSlots(); i++) addSlot(new SlotItemHandler(rack, i, 0, 0));
            for (int i = 0; i < 9; i++) addSlot(new Slot(player.getInventory(), i, 0, 0));
        }
    }

    private static boolean sortButton(final Player player, final boolean forcePlayer) throws Exception {
        final Method hook = SortingHandlerMixin.class.getDeclaredMethod("cc$sortRack", Player.class, boolean.class, CallbackInfo.class);
        hook.setAccessible(true);
        final CallbackInfo ci = new CallbackInfo("sortInventory", true);
        hook.invoke(null, player, forcePlayer, ci);
        return ci.isCancelled();
    }

    private static int total(final ItemStackHandler h) {
        int n = 0;
        for (int i = 0; i < h.getSlots(); i++) n += h.getStackInSlot(i).getCount();
        return n;
    }

    @Test
    void sortButtonOnAnOpenRackCompactsItWithoutLosingItems() throws Exception {
        final ServerPlayer player = new ServerPlayer(TestHost.level(), BlockPos.ZERO, "sorter");
        player.getInventory().items.set(0, new ItemStack(Items.GRAVEL, 5));
        final ItemStackHandler rack = new ItemStackHandler(5);
        rack.setStackInSlot(0, new ItemStack(Items.COBBLESTONE, 40));
        rack.setStackInSlot(1, new ItemStack(Items.APPLE, 3));
        rack.setStackInSlot(3, new ItemStack(Items.COBBLESTONE, 40));
        rack.setStackInSlot(4, new ItemStack(Items.COBBLESTONE, 10));
        player.containerMenu = new OpenRack(rack, player);

        // The player's own sort (forcePlayer) is left to Quark.
        assertFalse(sortButton(player, true));
        assertEquals(40, rack.getStackInSlot(0).getCount());

        assertTrue(sortButton(player, false));
        // Sorted by item id, then larger stacks first: apple 3, cobblestone 64 and 26, then empties.
        assertTrue(rack.getStackInSlot(0).is(Items.APPLE));
        assertEquals(64, rack.getStackInSlot(1).getCount());
        assertEquals(26, rack.getStackInSlot(2).getCount());
        assertTrue(rack.getStackInSlot(3).isEmpty() && rack.getStackInSlot(4).isEmpty());
        assertEquals(93, total(rack));
        assertEquals(5, player.getInventory().items.get(0).getCount());
    }

    @Test
    void rearrangeWritesNothingUnlessEveryItemFits() {
        final ItemStackHandler rack = new ItemStackHandler(2);
        rack.setStackInSlot(0, new ItemStack(Items.COBBLESTONE, 30));
        rack.setStackInSlot(1, new ItemStack(Items.APPLE, 4));
        final List<Slot> slots = List.of(new SlotItemHandler(rack, 0, 0, 0), new SlotItemHandler(rack, 1, 0, 0));

        // A step that loses items is refused, and the copies it worked on never reach the slots.
        assertFalse(RackSort.rearrange(slots, stacks -> stacks.get(0).shrink(1)));
        assertEquals(30, rack.getStackInSlot(0).getCount());
        // A step that needs more stacks than there are slots is refused too.
        assertFalse(RackSort.rearrange(slots, stacks -> stacks.add(stacks.get(0).split(10))));
        assertEquals(30, rack.getStackInSlot(0).getCount());
        assertEquals(4, rack.getStackInSlot(1).getCount());
        // A step that only reorders is written back.
        assertTrue(RackSort.rearrange(slots, stacks -> {
            final List<ItemStack> turned = new ArrayList<>(stacks);
            stacks.clear();
            stacks.add(turned.get(1));
            stacks.add(turned.get(0));
        }));
        assertTrue(rack.getStackInSlot(0).is(Items.APPLE));
    }

    @Test
    void onlyAnOpenRackIsSorted() {
        final ServerPlayer player = new ServerPlayer(TestHost.level(), BlockPos.ZERO, "plain");
        // The player's own inventory menu is not a rack.
        assertFalse(QuarkRackSort.sort(player));
        // A rack menu with no item-handler slots of its own has nothing to sort.
        player.containerMenu = new OpenRack(new ItemStackHandler(0), player);
        assertFalse(QuarkRackSort.sort(player));
    }
}
