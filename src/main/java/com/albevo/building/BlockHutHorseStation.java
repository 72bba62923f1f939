/*
 * The horse station's hut block. Its registry name, blockhuthorsestation, is the hut name MineColonies looks the
 * building up by, and placing it in a colony founds the HORSE_STATION building entry of ModBuildingsCC.
 */
package com.albevo.building;

import com.minecolonies.api.blocks.AbstractBlockHut;
import com.minecolonies.api.colony.buildings.registry.BuildingEntry;

/** Hut block of the horse station. */
public class BlockHutHorseStation extends AbstractBlockHut<BlockHutHorseStation> {
    @Override
    public String getHutName() {
        return "blockhuthorsestation";
    }

    @Override
    public BuildingEntry getBuildingEntry() {
        return ModBuildingsCC.HORSE_STATION.get();
    }
}
