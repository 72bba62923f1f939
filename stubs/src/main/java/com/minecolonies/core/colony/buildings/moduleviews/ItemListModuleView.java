package com.minecolonies.core.colony.buildings.moduleviews;

// Stand-in for MineColonies's ItemListModuleView: only what the mod calls.
public class ItemListModuleView {
}
