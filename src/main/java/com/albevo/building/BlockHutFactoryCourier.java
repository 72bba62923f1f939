/*
 * The factory courier office's hut block. Its registry name, blockhutfactorycourier, is the hut name MineColonies looks the
 * building up by, and placing it in a colony founds the FACTORY_COURIER building entry of ModBuildingsCC.
 */
package com.albevo.building;

import com.minecolonies.api.blocks.AbstractBlockHut;
import com.minecolonies.api.colony.buildings.registry.BuildingEntry;

/** Hut block of the factory courier office. */
public class BlockHutFactoryCourier extends AbstractBlockHut<BlockHutFactoryCourier> {
    @Override
    public String getHutName() {
        return "blockhutfactorycourier";
    }

    @Override
    public BuildingEntry getBuildingEntry() {
        return ModBuildingsCC.FACTORY_COURIER.get();
    }
}
