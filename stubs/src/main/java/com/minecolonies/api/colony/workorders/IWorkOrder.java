package com.minecolonies.api.colony.workorders;

// Stand-in for MineColonies's IWorkOrder: only what the mod calls.
public class IWorkOrder {
}
