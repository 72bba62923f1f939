package com.minecolonies.core.colony.buildings.modules;

// Stand-in for MineColonies's FurnaceUserModule: only what the mod calls.
public class FurnaceUserModule {
}
