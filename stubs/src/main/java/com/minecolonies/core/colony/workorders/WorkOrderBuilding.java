package com.minecolonies.core.colony.workorders;

// Stand-in for MineColonies's WorkOrderBuilding: only what the mod calls.
public class WorkOrderBuilding {
}
