package com.minecolonies.core.colony.buildings.modules;

// Stand-in for MineColonies's AnimalHerdingModule: only what the mod calls.
public class AnimalHerdingModule {
}
