package com.minecolonies.api.colony.buildings.registry;

// Stand-in for MineColonies's BuildingEntry: only what the mod calls.
public class BuildingEntry {
}
