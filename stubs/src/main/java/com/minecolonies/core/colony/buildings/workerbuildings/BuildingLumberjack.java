package com.minecolonies.core.colony.buildings.workerbuildings;

// Stand-in for MineColonies's BuildingLumberjack: only what the mod calls.
public class BuildingLumberjack {
}
