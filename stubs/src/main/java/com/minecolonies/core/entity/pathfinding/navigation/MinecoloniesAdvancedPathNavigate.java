package com.minecolonies.core.entity.pathfinding.navigation;

// Stand-in for MineColonies's MinecoloniesAdvancedPathNavigate: only what the mod calls.
public class MinecoloniesAdvancedPathNavigate {
}
