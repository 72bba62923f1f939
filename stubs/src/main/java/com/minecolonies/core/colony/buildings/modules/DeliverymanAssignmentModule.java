package com.minecolonies.core.colony.buildings.modules;

// Stand-in for MineColonies's DeliverymanAssignmentModule: only what the mod calls.
public class DeliverymanAssignmentModule {
}
