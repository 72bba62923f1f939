/*
 * Client-side view of the gravel wash; all behaviour comes from BuildingCreateFarmView, with the
 * constructor only passing colony and position on.
 */
package com.albevo.building;

import com.minecolonies.api.colony.IColonyView;

import net.minecraft.core.BlockPos;

/** Client mirror — the view half of {@link BuildingGravelWash}. */
public class BuildingGravelWashView extends BuildingCreateFarmView {
    public BuildingGravelWashView(final IColonyView colony, final BlockPos pos) {
        super(colony, pos);
    }
}
