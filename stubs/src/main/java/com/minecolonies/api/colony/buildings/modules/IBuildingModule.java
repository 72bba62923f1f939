package com.minecolonies.api.colony.buildings.modules;

import com.minecolonies.api.colony.buildings.IBuilding;
import com.minecolonies.api.colony.buildings.registry.BuildingEntry;

import net.minecraft.network.RegistryFriendlyByteBuf;

// Stand-in for MineColonies's IBuildingModule: a part of a building.
public interface IBuildingModule {
    IBuilding getBuilding();

    IBuildingModule setBuilding(IBuilding building);

    BuildingEntry.ModuleProducer<?, ?> getProducer();

    void setProducer(BuildingEntry.ModuleProducer<?, ?> producer);

    void markDirty();

    boolean checkDirty();

    void clearDirty();

    default void serializeToView(final RegistryFriendlyByteBuf buf) {
    }
}
