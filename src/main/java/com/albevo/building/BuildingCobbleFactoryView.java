/*
 * Adds nothing of its own: construction goes straight to the farm view, which reads FarmViewData
 * and opens the window.
 */
package com.albevo.building;

import com.minecolonies.api.colony.IColonyView;

import net.minecraft.core.BlockPos;

/**
 * Client view of the cobble factory; it shares the farm's view and window.
 */
public class BuildingCobbleFactoryView extends BuildingCreateFarmView {

    public BuildingCobbleFactoryView(final IColonyView colony, final BlockPos pos) {
        super(colony, pos);
    }
}
