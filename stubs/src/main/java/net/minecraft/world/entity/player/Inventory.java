/*
 * Maps flat slots 0-35 (main), 36-39 (armour) and 40 (off hand) onto three lists through listOf
 * and indexIn.
 */
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

// Stand-in for Minecraft's Inventory: a player's 36 main slots (0-8 the hotbar), 4 armour slots and the off hand.
public class Inventory implements Container {
    public static final int INVENTORY_SIZE = 36;

    public final List<ItemStack> items = filled(INVENTORY_SIZE);
    public final List<ItemStack> armor = filled(4);
    public final List<ItemStack> offhand = filled(1);
    public final Player player;
    public int selected;

    public Inventory(Player player) {
        this.player = player;
    }

    private static List<ItemStack> filled(int n) {
        List<ItemStack> l = new ArrayList<>(n);
        for (int i = 0; i < n; i++) l.add(ItemStack.EMPTY);
        return l;
    }

    public ItemStack getSelected() {
        return items.get(selected);
    }

    /** Puts the stack into matching stacks, then empty main slots; returns whether all of it went in. */
    public boolean add(ItemStack stack) {
        // This stub fills main slots in index order, where the game first tries the selected slot
        // and then the off hand for a matching stack.
        if (stack.isEmpty()) return false;
        for (int i = 0; i < items.size() && !stack.isEmpty(); i++) {
            ItemStack s = items.get(i);
            if (!s.isEmpty() && ItemStack.isSameItemSameComponents(s, stack)) {
                int move = Math.min(stack.getCount(), getMaxStackSize(s) - s.getCount());
                if (move > 0) {
                    s.grow(move);
                    stack.shrink(move);
                }
            }
        }
        for (int i = 0; i < items.size() && !stack.isEmpty(); i++) {
            if (items.get(i).isEmpty()) {
                int move = Math.min(stack.getCount(), getMaxStackSize(stack));
                items.set(i, stack.copyWithCount(move));
                stack.shrink(move);
            }
        }
        return stack.isEmpty();
    }

    private List<ItemStack> listOf(int slot) {
        if (slot < items.size()) return items;
        if (slot < items.size() + armor.size()) return armor;
        return offhand;
    }

    private int indexIn(int slot) {
        if (slot < items.size()) return slot;
        if (slot < items.size() + armor.size()) return slot - items.size();
        return slot - items.size() - armor.size();
    }

    @Override
    public int getContainerSize() {
        return items.size() + armor.size() + offhand.size();
    }

    @Override
    public boolean isEmpty() {
        for (int i = 0; i < getContainerSize(); i++) if (!getItem(i).isEmpty()) return false;
        return true;
    }

    @Override
    public ItemStack getItem(int slot) {
        return slot < 0 || slot >= getContainerSize() ? ItemStack.EMPTY : listOf(slot).get(indexIn(slot));
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        ItemStack s = getItem(slot);
        if (s.isEmpty() || amount <= 0) return ItemStack.EMPTY;
        ItemStack taken = s.split(amount);
        if (s.isEmpty()) setItem(slot, ItemStack.EMPTY);
        return taken;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        ItemStack s = getItem(slot);
        setItem(slot, ItemStack.EMPTY);
        return s;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        listOf(slot).set(indexIn(slot), stack);
    }

    /**
     * Does nothing here, where the game counts each change.
     */
    @Override
    public void setChanged() {
    }

    @Override
    public void clearContent() {
        for (int i = 0; i < getContainerSize(); i++) setItem(i, ItemStack.EMPTY);
    }
}
