package com.minecolonies.api.colony.buildings;

// Stand-in for MineColonies's ICommonBuilding: only what the mod calls.
public class ICommonBuilding {
}
