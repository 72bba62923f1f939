package com.minecolonies.api.colony.buildings.modules;

import com.minecolonies.api.colony.IColony;

// Stand-in for MineColonies's ITickingModule: a module run on every colony tick.
public interface ITickingModule extends IBuildingModule {
    default void onColonyTick(final IColony colony) {
    }
}
