package com.minecolonies.api.colony.jobs.registry;

// Stand-in for MineColonies's JobEntry: only what the mod calls.
public class JobEntry {
}
