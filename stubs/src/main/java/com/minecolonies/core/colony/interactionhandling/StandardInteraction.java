package com.minecolonies.core.colony.interactionhandling;

// Stand-in for MineColonies's StandardInteraction: only what the mod calls.
public class StandardInteraction {
}
