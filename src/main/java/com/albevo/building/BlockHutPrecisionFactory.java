/*
 * The precision factory's hut block. Its registry name, blockhutprecisionfactory, is the hut name MineColonies looks the
 * building up by, and placing it in a colony founds the PRECISION_FACTORY building entry of ModBuildingsCC.
 */
package com.albevo.building;

import com.minecolonies.api.blocks.AbstractBlockHut;
import com.minecolonies.api.colony.buildings.registry.BuildingEntry;

/** Hut block of the precision factory. */
public class BlockHutPrecisionFactory extends AbstractBlockHut<BlockHutPrecisionFactory> {
    @Override
    public String getHutName() {
        return "blockhutprecisionfactory";
    }

    @Override
    public BuildingEntry getBuildingEntry() {
        return ModBuildingsCC.PRECISION_FACTORY.get();
    }
}
