package com.minecolonies.core.client.gui;

import com.ldtteam.blockui.views.BOWindow;
import com.minecolonies.api.colony.buildings.modules.IBuildingModuleView;
import com.minecolonies.core.colony.buildings.views.AbstractBuildingView;

import net.minecraft.resources.ResourceLocation;

// Stand-in for MineColonies's AbstractModuleWindow: a window of one building module's tab.
public abstract class AbstractModuleWindow<V extends IBuildingModuleView> extends BOWindow {
    protected final V moduleView;
    protected final AbstractBuildingView buildingView;

    protected AbstractModuleWindow(final V moduleView, final ResourceLocation layout) {
        super(layout);
        this.moduleView = moduleView;
        this.buildingView = moduleView.getBuildingView();
    }
}
