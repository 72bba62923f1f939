/*
 * The andesite factory's hut block. Its registry name, blockhutandesitefactory, is the hut name MineColonies looks the
 * building up by, and placing it in a colony founds the ANDESITE_FACTORY building entry of ModBuildingsCC.
 */
package com.albevo.building;

import com.minecolonies.api.blocks.AbstractBlockHut;
import com.minecolonies.api.colony.buildings.registry.BuildingEntry;

/** Hut block of the andesite factory. */
public class BlockHutAndesiteFactory extends AbstractBlockHut<BlockHutAndesiteFactory> {
    @Override
    public String getHutName() {
        return "blockhutandesitefactory";
    }

    @Override
    public BuildingEntry getBuildingEntry() {
        return ModBuildingsCC.ANDESITE_FACTORY.get();
    }
}
