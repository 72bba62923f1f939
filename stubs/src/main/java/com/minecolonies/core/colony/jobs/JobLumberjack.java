package com.minecolonies.core.colony.jobs;

// Stand-in for MineColonies's JobLumberjack: only what the mod calls.
public class JobLumberjack {
}
