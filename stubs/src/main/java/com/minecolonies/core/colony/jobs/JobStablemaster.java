package com.minecolonies.core.colony.jobs;

// Stand-in for MineColonies's JobStablemaster: only what the mod calls.
public class JobStablemaster {
}
