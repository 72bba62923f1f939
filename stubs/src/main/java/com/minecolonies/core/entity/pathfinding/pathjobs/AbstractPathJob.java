package com.minecolonies.core.entity.pathfinding.pathjobs;

// Stand-in for MineColonies's AbstractPathJob: only what the mod calls.
public class AbstractPathJob {
}
