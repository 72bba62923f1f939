package com.minecolonies.core.colony.buildings;

// Stand-in for MineColonies's AbstractBuildingStructureBuilder: only what the mod calls.
public class AbstractBuildingStructureBuilder {
}
