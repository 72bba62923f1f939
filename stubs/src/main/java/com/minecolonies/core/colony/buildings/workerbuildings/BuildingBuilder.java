package com.minecolonies.core.colony.buildings.workerbuildings;

// Stand-in for MineColonies's BuildingBuilder: only what the mod calls.
public class BuildingBuilder {
}
