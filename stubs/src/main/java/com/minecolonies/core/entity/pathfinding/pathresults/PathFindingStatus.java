package com.minecolonies.core.entity.pathfinding.pathresults;

// Stand-in for MineColonies's PathFindingStatus: where a path request is.
public enum PathFindingStatus {
    IDLE, IN_PROGRESS_COMPUTING, IN_PROGRESS_FOLLOWING, COMPLETE, CANCELLED
}
