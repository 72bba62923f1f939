package com.minecolonies.api.colony.buildings.modules;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;

// Stand-in for MineColonies's IPersistentModule: a module saved with its building.
public interface IPersistentModule extends IBuildingModule {
    default void deserializeNBT(final HolderLookup.Provider provider, final CompoundTag compound) {
    }

    default void serializeNBT(final HolderLookup.Provider provider, final CompoundTag compound) {
    }
}
