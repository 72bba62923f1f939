package com.minecolonies.api.colony.buildings.modules;

import com.minecolonies.api.colony.buildings.registry.BuildingEntry;
import com.minecolonies.core.colony.buildings.views.AbstractBuildingView;

import net.minecraft.network.RegistryFriendlyByteBuf;

// Stand-in for MineColonies's IBuildingModuleView: client side of a building module.
public interface IBuildingModuleView {
    void deserialize(RegistryFriendlyByteBuf buf);

    AbstractBuildingView getBuildingView();

    IBuildingModuleView setBuildingView(AbstractBuildingView view);

    BuildingEntry.ModuleProducer<?, ?> getProducer();

    void setProducer(BuildingEntry.ModuleProducer<?, ?> producer);
}
