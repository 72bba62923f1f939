package com.minecolonies.core.colony.buildings.utils;

// Stand-in for MineColonies's BuilderBucket: only what the mod calls.
public class BuilderBucket {
}
