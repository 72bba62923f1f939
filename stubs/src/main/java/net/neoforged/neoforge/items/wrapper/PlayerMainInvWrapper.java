package net.neoforged.neoforge.items.wrapper;

import net.minecraft.world.entity.player.Inventory;

// Stand-in for NeoForge's PlayerMainInvWrapper: the main (hotbar + backpack) slots of a player's inventory.
public class PlayerMainInvWrapper extends RangedWrapper {
    private final Inventory inventoryPlayer;

    public PlayerMainInvWrapper(Inventory inv) {
        super(new InvWrapper(inv), 0, inv.items.size());
        this.inventoryPlayer = inv;
    }

    public Inventory getInventoryPlayer() {
        return inventoryPlayer;
    }
}
