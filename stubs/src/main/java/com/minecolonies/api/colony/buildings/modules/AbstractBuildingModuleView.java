package com.minecolonies.api.colony.buildings.modules;

import com.ldtteam.blockui.views.BOWindow;
import com.minecolonies.api.colony.buildings.registry.BuildingEntry;
import com.minecolonies.core.colony.buildings.views.AbstractBuildingView;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

// Stand-in for MineColonies's AbstractBuildingModuleView: client data of a module plus its window tab.
public abstract class AbstractBuildingModuleView implements IBuildingModuleView {
    protected AbstractBuildingView buildingView;
    private BuildingEntry.ModuleProducer<?, ?> producer;

    @Override
    public AbstractBuildingView getBuildingView() {
        return buildingView;
    }

    @Override
    public IBuildingModuleView setBuildingView(final AbstractBuildingView view) {
        this.buildingView = view;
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

    @Override
    public void deserialize(final RegistryFriendlyByteBuf buf) {
    }

    /** The window of this module's tab. */
    public abstract BOWindow getWindow();

    public Component getDesc() {
        return Component.literal(producer == null ? "" : producer.key);
    }

    public ResourceLocation getIconResourceLocation() {
        return ResourceLocation.fromNamespaceAndPath("minecolonies", "textures/gui/modules/settings.png");
    }
}
