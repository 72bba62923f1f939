package com.minecolonies.core.entity.pathfinding.pathjobs;

// Stand-in for MineColonies's PathJobMoveCloseToXNearY: only what the mod calls.
public class PathJobMoveCloseToXNearY {
}
