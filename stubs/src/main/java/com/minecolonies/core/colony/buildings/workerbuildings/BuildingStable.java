package com.minecolonies.core.colony.buildings.workerbuildings;

// Stand-in for MineColonies's BuildingStable: only what the mod calls.
public class BuildingStable {
}
