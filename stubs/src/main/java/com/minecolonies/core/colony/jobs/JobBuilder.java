package com.minecolonies.core.colony.jobs;

// Stand-in for MineColonies's JobBuilder: only what the mod calls.
public class JobBuilder {
}
