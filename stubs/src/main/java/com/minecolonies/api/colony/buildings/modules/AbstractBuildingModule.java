package com.minecolonies.api.colony.buildings.modules;

import com.minecolonies.api.colony.buildings.IBuilding;
import com.minecolonies.api.colony.buildings.registry.BuildingEntry;

import net.minecraft.network.RegistryFriendlyByteBuf;

// Stand-in for MineColonies's AbstractBuildingModule: module state bound to its building.
public abstract class AbstractBuildingModule implements IBuildingModule {
    protected IBuilding building;
    private BuildingEntry.ModuleProducer<?, ?> producer;
    private boolean dirty;

    @Override
    public IBuilding getBuilding() {
        return building;
    }

    @Override
    public IBuildingModule setBuilding(final IBuilding building) {
        this.building = building;
        return this;
    }

    @Override
    public BuildingEntry.ModuleProducer<?, ?> getProducer() {
        return producer;
    }

    @Override
    public void setProducer(final BuildingEntry.ModuleProducer<?, ?> producer) {
        this.producer = producer;
    }

    /** Marks the module and its building changed. */
    @Override
    public void markDirty() {
        dirty = true;
        if (building != null) {
            building.markDirty();
        }
    }

    @Override
    public boolean checkDirty() {
        return dirty;
    }

    @Override
    public void clearDirty() {
        dirty = false;
    }

    @Override
    public void serializeToView(final RegistryFriendlyByteBuf buf) {
    }
}
