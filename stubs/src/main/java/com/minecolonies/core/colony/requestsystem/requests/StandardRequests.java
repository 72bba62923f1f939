package com.minecolonies.core.colony.requestsystem.requests;

// Stand-in for MineColonies's StandardRequests: only what the mod calls.
public class StandardRequests {
}
