package com.minecolonies.api.colony.buildings.modules;

// Stand-in for MineColonies's AbstractBuildingModuleView: only what the mod calls.
public class AbstractBuildingModuleView {
}
