package com.minecolonies.api.colony.requestsystem.manager;

// Stand-in for MineColonies's IRequestManager: only what the mod calls.
public class IRequestManager {
}
