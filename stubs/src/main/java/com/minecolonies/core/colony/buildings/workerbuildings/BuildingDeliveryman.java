package com.minecolonies.core.colony.buildings.workerbuildings;

// Stand-in for MineColonies's BuildingDeliveryman: only what the mod calls.
public class BuildingDeliveryman {
}
