package com.minecolonies.core.entity.pathfinding;

// Stand-in for MineColonies's PathingOptions: switches of a path search.
public class PathingOptions {
    public boolean canDrop = true;
    public boolean canSwim = false;
    public boolean canOpenDoors = true;
    public boolean canClimb = true;
}
