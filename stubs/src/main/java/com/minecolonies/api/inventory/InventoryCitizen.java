package com.minecolonies.api.inventory;

import net.neoforged.neoforge.items.ItemStackHandler;

// Stand-in for MineColonies's InventoryCitizen: a citizen's bag, an item handler of 27 slots.
public class InventoryCitizen extends ItemStackHandler {
    public static final int DEFAULT_SIZE = 27;

    public InventoryCitizen() {
        this(DEFAULT_SIZE);
    }

    public InventoryCitizen(int size) {
        super(size);
    }

    /** Whether every slot is empty. */
    public boolean isEmpty() {
        for (int i = 0; i < getSlots(); i++) {
            if (!getStackInSlot(i).isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /** Whether some slot is empty. */
    public boolean hasSpace() {
        for (int i = 0; i < getSlots(); i++) {
            if (getStackInSlot(i).isEmpty()) {
                return true;
            }
        }
        return false;
    }
}
