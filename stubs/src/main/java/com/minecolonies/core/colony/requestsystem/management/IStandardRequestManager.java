package com.minecolonies.core.colony.requestsystem.management;

// Stand-in for MineColonies's IStandardRequestManager: only what the mod calls.
public class IStandardRequestManager {
}
