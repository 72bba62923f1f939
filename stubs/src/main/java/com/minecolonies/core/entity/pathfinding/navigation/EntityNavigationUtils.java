package com.minecolonies.core.entity.pathfinding.navigation;

// Stand-in for MineColonies's EntityNavigationUtils: only what the mod calls.
public class EntityNavigationUtils {
}
