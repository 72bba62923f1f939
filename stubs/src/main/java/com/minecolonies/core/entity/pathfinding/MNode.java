package com.minecolonies.core.entity.pathfinding;

// Stand-in for MineColonies's MNode: only what the mod calls.
public class MNode {
}
