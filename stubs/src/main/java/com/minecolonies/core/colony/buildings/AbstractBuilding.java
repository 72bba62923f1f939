package com.minecolonies.core.colony.buildings;

// Stand-in for MineColonies's AbstractBuilding: only what the mod calls.
public class AbstractBuilding {
}
