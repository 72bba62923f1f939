/*
 * The watermill's hut block. Its registry name, blockhutwatermill, is the hut name MineColonies looks the
 * building up by, and placing it in a colony founds the WATERMILL building entry of ModBuildingsCC.
 */
package com.albevo.building;

import com.minecolonies.api.blocks.AbstractBlockHut;
import com.minecolonies.api.colony.buildings.registry.BuildingEntry;

/** Hut block of the watermill. */
public class BlockHutWatermill extends AbstractBlockHut<BlockHutWatermill> {
    @Override
    public String getHutName() {
        return "blockhutwatermill";
    }

    @Override
    public BuildingEntry getBuildingEntry() {
        return ModBuildingsCC.WATERMILL.get();
    }
}
