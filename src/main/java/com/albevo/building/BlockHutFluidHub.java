/*
 * The fluid hub's hut block. Its registry name, blockhutfluidhub, is the hut name MineColonies looks the
 * building up by, and placing it in a colony founds the FLUID_HUB building entry of ModBuildingsCC.
 */
package com.albevo.building;

import com.minecolonies.api.blocks.AbstractBlockHut;
import com.minecolonies.api.colony.buildings.registry.BuildingEntry;

/** Hut block of the fluid hub. */
public class BlockHutFluidHub extends AbstractBlockHut<BlockHutFluidHub> {
    @Override
    public String getHutName() {
        return "blockhutfluidhub";
    }

    @Override
    public BuildingEntry getBuildingEntry() {
        return ModBuildingsCC.FLUID_HUB.get();
    }
}
