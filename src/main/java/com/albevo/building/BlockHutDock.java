/*
 * The dock's hut block. Its registry name, blockhutdock, is the hut name MineColonies looks the
 * building up by, and placing it in a colony founds the DOCK building entry of ModBuildingsCC.
 */
package com.albevo.building;

import com.minecolonies.api.blocks.AbstractBlockHut;
import com.minecolonies.api.colony.buildings.registry.BuildingEntry;

/** Hut block of the dock. */
public class BlockHutDock extends AbstractBlockHut<BlockHutDock> {
    @Override
    public String getHutName() {
        return "blockhutdock";
    }

    @Override
    public BuildingEntry getBuildingEntry() {
        return ModBuildingsCC.DOCK.get();
    }
}
