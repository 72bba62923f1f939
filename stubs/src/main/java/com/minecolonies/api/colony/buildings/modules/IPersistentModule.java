package com.minecolonies.api.colony.buildings.modules;

// Stand-in for MineColonies's IPersistentModule: only what the mod calls.
public interface IPersistentModule {
}
