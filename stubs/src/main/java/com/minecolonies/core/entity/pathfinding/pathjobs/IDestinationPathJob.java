package com.minecolonies.core.entity.pathfinding.pathjobs;

// Stand-in for MineColonies's IDestinationPathJob: only what the mod calls.
public class IDestinationPathJob {
}
