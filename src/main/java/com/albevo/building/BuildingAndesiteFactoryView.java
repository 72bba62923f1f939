/*
 * Client-side view for the andesite hut; it adds nothing beyond passing the colony view and
 * position to BuildingCreateFarmView.
 */
package com.albevo.building;

import com.minecolonies.api.colony.IColonyView;

import net.minecraft.core.BlockPos;

/** Client-side view with no secondary toggle of its own. */
public class BuildingAndesiteFactoryView extends BuildingCreateFarmView {

    public BuildingAndesiteFactoryView(final IColonyView colony, final BlockPos pos) {
        super(colony, pos);
    }
}
