/*
 * The steam plant's hut block. Its registry name, blockhutsteamplant, is the hut name MineColonies looks the
 * building up by, and placing it in a colony founds the STEAM_PLANT building entry of ModBuildingsCC.
 */
package com.albevo.building;

import com.minecolonies.api.blocks.AbstractBlockHut;
import com.minecolonies.api.colony.buildings.registry.BuildingEntry;

/** Hut block of the steam plant. */
public class BlockHutSteamPlant extends AbstractBlockHut<BlockHutSteamPlant> {
    @Override
    public String getHutName() {
        return "blockhutsteamplant";
    }

    @Override
    public BuildingEntry getBuildingEntry() {
        return ModBuildingsCC.STEAM_PLANT.get();
    }
}
