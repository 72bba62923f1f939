/*
 * The spout factory's hut block. Its registry name, blockhutspoutfactory, is the hut name MineColonies looks the
 * building up by, and placing it in a colony founds the SPOUT_FACTORY building entry of ModBuildingsCC.
 */
package com.albevo.building;

import com.minecolonies.api.blocks.AbstractBlockHut;
import com.minecolonies.api.colony.buildings.registry.BuildingEntry;

/** Hut block of the spout factory. */
public class BlockHutSpoutFactory extends AbstractBlockHut<BlockHutSpoutFactory> {
    @Override
    public String getHutName() {
        return "blockhutspoutfactory";
    }

    @Override
    public BuildingEntry getBuildingEntry() {
        return ModBuildingsCC.SPOUT_FACTORY.get();
    }
}
