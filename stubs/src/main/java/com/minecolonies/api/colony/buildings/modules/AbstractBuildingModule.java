package com.minecolonies.api.colony.buildings.modules;

// Stand-in for MineColonies's AbstractBuildingModule: only what the mod calls.
public class AbstractBuildingModule {
}
