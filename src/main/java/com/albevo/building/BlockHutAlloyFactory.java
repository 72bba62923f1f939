/*
 * The alloy factory's hut block. Its registry name, blockhutalloyfactory, is the hut name MineColonies looks the
 * building up by, and placing it in a colony founds the ALLOY_FACTORY building entry of ModBuildingsCC.
 */
package com.albevo.building;

import com.minecolonies.api.blocks.AbstractBlockHut;
import com.minecolonies.api.colony.buildings.registry.BuildingEntry;

/** Hut block of the alloy factory. */
public class BlockHutAlloyFactory extends AbstractBlockHut<BlockHutAlloyFactory> {
    @Override
    public String getHutName() {
        return "blockhutalloyfactory";
    }

    @Override
    public BuildingEntry getBuildingEntry() {
        return ModBuildingsCC.ALLOY_FACTORY.get();
    }
}
