package com.minecolonies.core.entity.pathfinding.pathresults;

// Stand-in for MineColonies's PathResult: only what the mod calls.
public class PathResult<T> {
}
