package com.minecolonies.api.colony.buildings;

// Stand-in for MineColonies's IBuilding: only what the mod calls.
public class IBuilding {
}
