/*
 * The tree farm's hut block. Its registry name, blockhuttreefarm, is the hut name MineColonies looks the
 * building up by, and placing it in a colony founds the TREE_FARM building entry of ModBuildingsCC.
 */
package com.albevo.building;

import com.minecolonies.api.blocks.AbstractBlockHut;
import com.minecolonies.api.colony.buildings.registry.BuildingEntry;

/** Hut block of the tree farm. */
public class BlockHutTreeFarm extends AbstractBlockHut<BlockHutTreeFarm> {
    @Override
    public String getHutName() {
        return "blockhuttreefarm";
    }

    @Override
    public BuildingEntry getBuildingEntry() {
        return ModBuildingsCC.TREE_FARM.get();
    }
}
