package com.minecolonies.api.inventory;

// Stand-in for MineColonies's InventoryCitizen: only what the mod calls.
public class InventoryCitizen {
}
