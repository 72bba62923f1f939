package com.minecolonies.api.colony.buildings.modules;

// Stand-in for MineColonies's ITickingModule: only what the mod calls.
public interface ITickingModule {
}
