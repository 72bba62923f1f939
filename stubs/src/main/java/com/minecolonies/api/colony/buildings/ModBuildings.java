package com.minecolonies.api.colony.buildings;

// Stand-in for MineColonies's ModBuildings: only what the mod calls.
public class ModBuildings {
}
