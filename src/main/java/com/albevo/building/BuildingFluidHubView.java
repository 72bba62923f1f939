/*
 * Client view of the fluid hub, built on the Create farm view, adding the supply button's label
 * keys and the WindowFluidHub window. The on state maps to the supply_off key, and the off state
 * maps to supply_on.
 */
package com.albevo.building;

import com.albevo.client.WindowFluidHub;
import com.ldtteam.blockui.views.BOWindow;
import com.minecolonies.api.colony.IColonyView;

import net.minecraft.core.BlockPos;

public class BuildingFluidHubView extends BuildingCreateFarmView
{
    public BuildingFluidHubView(final IColonyView colony, final BlockPos pos)
    {
        super(colony, pos);
    }

    @Override
    public String secondaryLabelKey(final boolean on)
    {
        return on ? "albevo.gui.fluidhub.supply_off" : "albevo.gui.fluidhub.supply_on";
    }

    @Override
    public BOWindow getWindow()
    {
        return new WindowFluidHub(this);
    }
}
