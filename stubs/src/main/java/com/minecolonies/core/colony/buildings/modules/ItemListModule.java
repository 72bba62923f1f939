package com.minecolonies.core.colony.buildings.modules;

// Stand-in for MineColonies's ItemListModule: only what the mod calls.
public class ItemListModule {
}
