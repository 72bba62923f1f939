package com.minecolonies.api.colony.workorders;

// Stand-in for MineColonies's WorkOrderType: only what the mod calls.
public class WorkOrderType {
}
