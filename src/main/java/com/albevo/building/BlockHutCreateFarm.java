/*
 * The Create farm's hut block. Its registry name, blockhutcreatefarm, is the hut name MineColonies looks the
 * building up by, and placing it in a colony founds the CREATE_FARM building entry of ModBuildingsCC.
 */
package com.albevo.building;

import com.minecolonies.api.blocks.AbstractBlockHut;
import com.minecolonies.api.colony.buildings.registry.BuildingEntry;

/** Hut block of the Create farm. */
public class BlockHutCreateFarm extends AbstractBlockHut<BlockHutCreateFarm> {
    @Override
    public String getHutName() {
        return "blockhutcreatefarm";
    }

    @Override
    public BuildingEntry getBuildingEntry() {
        return ModBuildingsCC.CREATE_FARM.get();
    }
}
