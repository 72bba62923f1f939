package com.minecolonies.core.colony.workorders;

// Stand-in for MineColonies's WorkOrderDecoration: only what the mod calls.
public class WorkOrderDecoration {
}
