package com.minecolonies.core.colony.buildings.modules;

// Stand-in for MineColonies's BuildingResourcesModule: only what the mod calls.
public class BuildingResourcesModule {
}
