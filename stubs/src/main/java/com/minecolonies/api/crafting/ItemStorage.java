package com.minecolonies.api.crafting;

// Stand-in for MineColonies's ItemStorage: only what the mod calls.
public class ItemStorage {
}
