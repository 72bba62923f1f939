package com.minecolonies.core.entity.pathfinding;

// Stand-in for MineColonies's SurfaceType: only what the mod calls.
public class SurfaceType {
}
