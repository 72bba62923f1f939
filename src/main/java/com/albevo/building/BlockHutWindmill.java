/*
 * The windmill's hut block. Its registry name, blockhutwindmill, is the hut name MineColonies looks the
 * building up by, and placing it in a colony founds the WINDMILL building entry of ModBuildingsCC.
 */
package com.albevo.building;

import com.minecolonies.api.blocks.AbstractBlockHut;
import com.minecolonies.api.colony.buildings.registry.BuildingEntry;

/** Hut block of the windmill. */
public class BlockHutWindmill extends AbstractBlockHut<BlockHutWindmill> {
    @Override
    public String getHutName() {
        return "blockhutwindmill";
    }

    @Override
    public BuildingEntry getBuildingEntry() {
        return ModBuildingsCC.WINDMILL.get();
    }
}
