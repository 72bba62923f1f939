package com.minecolonies.api.util;

// Stand-in for MineColonies's InventoryUtils: only what the mod calls.
public class InventoryUtils {
}
