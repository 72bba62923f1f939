package com.minecolonies.core.colony.buildings.workerbuildings;

// Stand-in for MineColonies's BuildingWareHouse: only what the mod calls.
public class BuildingWareHouse {
}
