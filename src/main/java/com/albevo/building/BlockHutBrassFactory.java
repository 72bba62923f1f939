/*
 * The brass factory's hut block. Its registry name, blockhutbrassfactory, is the hut name MineColonies looks the
 * building up by, and placing it in a colony founds the BRASS_FACTORY building entry of ModBuildingsCC.
 */
package com.albevo.building;

import com.minecolonies.api.blocks.AbstractBlockHut;
import com.minecolonies.api.colony.buildings.registry.BuildingEntry;

/** Hut block of the brass factory. */
public class BlockHutBrassFactory extends AbstractBlockHut<BlockHutBrassFactory> {
    @Override
    public String getHutName() {
        return "blockhutbrassfactory";
    }

    @Override
    public BuildingEntry getBuildingEntry() {
        return ModBuildingsCC.BRASS_FACTORY.get();
    }
}
