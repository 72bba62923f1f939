package com.minecolonies.core.client.gui;

import com.ldtteam.blockui.views.BOWindow;
import com.minecolonies.core.colony.buildings.views.AbstractBuildingView;

import net.minecraft.resources.ResourceLocation;

// Stand-in for MineColonies's AbstractBuildingMainWindow: a hut's main window over its building view.
public abstract class AbstractBuildingMainWindow<B extends AbstractBuildingView> extends BOWindow {
    protected final B buildingView;

    protected AbstractBuildingMainWindow(final B buildingView, final ResourceLocation layout) {
        super(layout);
        this.buildingView = buildingView;
    }
}
