/*
 * The cobble factory's hut block. Its registry name, blockhutcobblefactory, is the hut name MineColonies looks the
 * building up by, and placing it in a colony founds the COBBLE_FACTORY building entry of ModBuildingsCC.
 */
package com.albevo.building;

import com.minecolonies.api.blocks.AbstractBlockHut;
import com.minecolonies.api.colony.buildings.registry.BuildingEntry;

/** Hut block of the cobble factory. */
public class BlockHutCobbleFactory extends AbstractBlockHut<BlockHutCobbleFactory> {
    @Override
    public String getHutName() {
        return "blockhutcobblefactory";
    }

    @Override
    public BuildingEntry getBuildingEntry() {
        return ModBuildingsCC.COBBLE_FACTORY.get();
    }
}
