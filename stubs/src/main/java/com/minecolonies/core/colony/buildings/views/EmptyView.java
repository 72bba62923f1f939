package com.minecolonies.core.colony.buildings.views;

import com.minecolonies.api.colony.IColonyView;

import net.minecraft.core.BlockPos;

// Stand-in for MineColonies's EmptyView: a building view with nothing of its own.
public class EmptyView extends AbstractBuildingView {
    public EmptyView(final IColonyView colony, final BlockPos location) {
        super(colony, location);
    }
}
