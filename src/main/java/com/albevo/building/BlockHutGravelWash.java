/*
 * The gravel wash's hut block. Its registry name, blockhutgravelwash, is the hut name MineColonies looks the
 * building up by, and placing it in a colony founds the GRAVEL_WASH building entry of ModBuildingsCC.
 */
package com.albevo.building;

import com.minecolonies.api.blocks.AbstractBlockHut;
import com.minecolonies.api.colony.buildings.registry.BuildingEntry;

/** Hut block of the gravel wash. */
public class BlockHutGravelWash extends AbstractBlockHut<BlockHutGravelWash> {
    @Override
    public String getHutName() {
        return "blockhutgravelwash";
    }

    @Override
    public BuildingEntry getBuildingEntry() {
        return ModBuildingsCC.GRAVEL_WASH.get();
    }
}
