package com.minecolonies.core.colony.buildings.views;

// Stand-in for MineColonies's EmptyView: only what the mod calls.
public class EmptyView {
}
