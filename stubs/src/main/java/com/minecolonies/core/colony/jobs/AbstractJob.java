package com.minecolonies.core.colony.jobs;

// Stand-in for MineColonies's AbstractJob: only what the mod calls.
public class AbstractJob<T, U> {
}
