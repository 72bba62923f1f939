package com.minecolonies.core.colony.buildings.views;

// Stand-in for MineColonies's AbstractBuildingView: only what the mod calls.
public class AbstractBuildingView {
}
