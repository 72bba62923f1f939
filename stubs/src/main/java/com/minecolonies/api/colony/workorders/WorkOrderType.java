package com.minecolonies.api.colony.workorders;

// Stand-in for MineColonies's WorkOrderType: what a work order does.
public enum WorkOrderType {
    BUILD, UPGRADE, REPAIR, REMOVE
}
