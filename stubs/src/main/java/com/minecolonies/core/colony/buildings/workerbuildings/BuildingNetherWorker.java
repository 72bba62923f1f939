package com.minecolonies.core.colony.buildings.workerbuildings;

// Stand-in for MineColonies's BuildingNetherWorker: only what the mod calls.
public class BuildingNetherWorker {
}
