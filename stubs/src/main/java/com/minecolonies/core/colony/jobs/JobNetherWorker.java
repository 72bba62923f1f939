package com.minecolonies.core.colony.jobs;

// Stand-in for MineColonies's JobNetherWorker: only what the mod calls.
public class JobNetherWorker {
}
