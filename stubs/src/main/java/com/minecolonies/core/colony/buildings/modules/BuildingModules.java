package com.minecolonies.core.colony.buildings.modules;

// Stand-in for MineColonies's BuildingModules: only what the mod calls.
public class BuildingModules {
}
