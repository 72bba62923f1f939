package com.minecolonies.core.colony.buildings.utils;

// Stand-in for MineColonies's BuildingBuilderResource: only what the mod calls.
public class BuildingBuilderResource {
}
