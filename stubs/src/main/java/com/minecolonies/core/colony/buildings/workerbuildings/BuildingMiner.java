package com.minecolonies.core.colony.buildings.workerbuildings;

// Stand-in for MineColonies's BuildingMiner: only what the mod calls.
public class BuildingMiner {
}
