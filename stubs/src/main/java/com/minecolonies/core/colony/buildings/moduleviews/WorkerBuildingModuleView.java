package com.minecolonies.core.colony.buildings.moduleviews;

// Stand-in for MineColonies's WorkerBuildingModuleView: only what the mod calls.
public class WorkerBuildingModuleView {
}
