/*
 * The bee farm's hut block. Its registry name, blockhutbeefarm, is the hut name MineColonies looks the
 * building up by, and placing it in a colony founds the BEE_FARM building entry of ModBuildingsCC.
 */
package com.albevo.building;

import com.minecolonies.api.blocks.AbstractBlockHut;
import com.minecolonies.api.colony.buildings.registry.BuildingEntry;

/** Hut block of the bee farm. */
public class BlockHutBeeFarm extends AbstractBlockHut<BlockHutBeeFarm> {
    @Override
    public String getHutName() {
        return "blockhutbeefarm";
    }

    @Override
    public BuildingEntry getBuildingEntry() {
        return ModBuildingsCC.BEE_FARM.get();
    }
}
