package com.minecolonies.core.colony.jobs;

// Stand-in for MineColonies's AbstractJobGuard: only what the mod calls.
public class AbstractJobGuard {
}
